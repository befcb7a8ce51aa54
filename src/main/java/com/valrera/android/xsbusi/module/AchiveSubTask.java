/*
 * Data holder for one sub-award: a drawn flag and a reward string.
 */
package com.valrera.android.xsbusi.module;

public class AchiveSubTask {
  public boolean draw;
  public String reward;
}
