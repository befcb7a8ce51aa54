/*
 * Data holder for two multipliers, one for sign rewards and one for online rewards.
 */
package com.valrera.android.xsbusi.module;

public class SignRewardConfig {
  public int signMultiple;
  public int onlineMultiple;
}
