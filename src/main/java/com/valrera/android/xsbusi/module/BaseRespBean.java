/*
 * The common head of every server answer; BaseService treats code "0" as success.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
  public String code;
  public String msg;
  public long timeStamp;
}
