/*
 * Response bean whose data field is a list of AchiveTask entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class AchiveTaskConfig extends BaseRespBean{
  public List<AchiveTask> data;
}
