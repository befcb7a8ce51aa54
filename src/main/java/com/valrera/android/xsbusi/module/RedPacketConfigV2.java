/*
 * The red packet config answer: a totalLimit plus the items in baseTvConfig.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class RedPacketConfigV2 extends BaseRespBean{
  public Data data;

  public static class Data {
    public int totalLimit;
    public List<RedPacketItem> baseTvConfig;
  }
}
