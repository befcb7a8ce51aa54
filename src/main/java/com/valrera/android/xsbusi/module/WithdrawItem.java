/*
 * One withdrawal option; unlike WithdrawBean.Data, its conditions and task id are numbers and
 * amount is text.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawItem {
  public int id;
  public int type;
  public boolean draw;
  public int userCondition;
  public int showCondition;
  public int taskId;
  public boolean signEd;
  public String info;
  public String amount;
}
