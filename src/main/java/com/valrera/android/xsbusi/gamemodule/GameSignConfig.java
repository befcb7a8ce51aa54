/*
 * Public-field data holder that combines sign-in state (days, mins, timestamp, signed flag, tick
 * count) with the online and sign reward item arrays.
 */
package com.valrera.android.xsbusi.gamemodule;

import com.valrera.android.xsbusi.module.OnlineItemConfig;
import com.valrera.android.xsbusi.module.SignDayConfig;

public class GameSignConfig {
  public int days;
  public int mins;
  public long timestamp;
  public boolean signEd;
  public OnlineItemConfig[] onlines;
  public SignDayConfig[] signs;
  public int timeticks;
}
