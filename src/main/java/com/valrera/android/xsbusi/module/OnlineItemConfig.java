/*
 * Data holder for one online-reward entry: a time, a reward id and a string id.
 */
package com.valrera.android.xsbusi.module;

public class OnlineItemConfig {
  public int time;
  public int rewardId;
  public String id;
}
