/*
 * Sign-in payload holding counters, flags, reward multipliers, and the online and sign reward item
 * arrays.
 */
package com.valrera.android.xsbusi.module;

public class SignConfigBean {
  public int days;
  public int mins;
  public boolean signEd;
  public boolean withdrawFive;
  public SignRewardConfig squirrelSignConfig;
  public OnlineItemConfig[] onlines;
  public SignDayConfig[] signs;
}
