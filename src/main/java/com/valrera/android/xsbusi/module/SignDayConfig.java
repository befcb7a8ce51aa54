/*
 * Data holder for one sign-in day entry: a reward id and a string id.
 */
package com.valrera.android.xsbusi.module;

public class SignDayConfig {
  public int rewardId;
  public String id;
}
