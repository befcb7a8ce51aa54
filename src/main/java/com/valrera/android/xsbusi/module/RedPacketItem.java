/*
 * One red packet item's settings, read by field name from the server's JSON; baseBeans arrives as
 * text.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketItem {
  public int id;
  public int isdouble;
  public int hasClose;
  public int excess;
  public int redBeanLimit;
  public String baseBeans;
  public int[] types;
  public int cd;
  public int fullScreen;
  public int fullScreenparams;
}
