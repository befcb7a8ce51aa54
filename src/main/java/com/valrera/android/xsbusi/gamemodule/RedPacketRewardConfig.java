/*
 * Describes one offered red-packet reward. Each instance gets a random UUID configId when it is
 * constructed, and RedPacketService uses that id as its lookup key.
 */
package com.valrera.android.xsbusi.gamemodule;

import java.util.UUID;

public class RedPacketRewardConfig {
  public String configId;
  public int value;
  public int videovalue;
  public boolean closeable;
  public int type;
  public int sourceId;
  public int rid;
  public int index;

  public RedPacketRewardConfig() {
    configId = UUID.randomUUID().toString();
  }
}
