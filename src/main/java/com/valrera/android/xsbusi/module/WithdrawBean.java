/*
 * The answer to one withdrawal action; its data carries the conditions and task id as text.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBean extends BaseRespBean{
  public Data data;

  public static class Data {
    public String userCondition;
    public String showCondition;
    public String taskId;
    public boolean signEd;
    public String info;
  }
}
