/*
 * Public-field data holder for one task: its description, event, conditions, number, award and
 * drawn flag.
 */
package com.valrera.android.xsbusi.module;

public class UserTask {
  public String description;
  public int event;
  public int userCondition;
  public int number;
  public int award;
  public boolean draw;
  public int showCondition;
}
