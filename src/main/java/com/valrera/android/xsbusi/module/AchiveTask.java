/*
 * Data holder that pairs a number with its list of AchiveSubTask entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class AchiveTask {
  public int number;
  public List<AchiveSubTask> cjAwards;
}
