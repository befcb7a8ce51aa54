/*
 * Result holder for a code, a message and a refresh flag, all set by its single constructor.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawSignResult {
  public int code;
  public String msg;
  public boolean refresh;
  public WithdrawSignResult(int code, String msg, boolean refresh){
    this.code = code;
    this.msg = msg;
    this.refresh = refresh;
  }
}
