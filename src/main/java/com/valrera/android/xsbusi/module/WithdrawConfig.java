/*
 * The withdrawal options answer, with the WithdrawItem list directly in data.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfig extends BaseRespBean{
  public List<WithdrawItem> data;
}
