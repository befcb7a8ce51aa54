/*
 * A withdrawal's outcome: code and message, plus the needShowQQ flag, all set once.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
  public int code;
  public String msg;
  public boolean needShowQQ;
  public WithdrawResult(int code, String msg, boolean needShowQQ){
    this.code = code;
    this.msg = msg;
    this.needShowQQ = needShowQQ;
  }
}
