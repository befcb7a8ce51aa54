/*
 * Response bean with string data, which RedPacketService parses as a level's reward value.
 */
package com.valrera.android.xsbusi.module;

public class LevelReward extends BaseRespBean{
  public String data;
}
