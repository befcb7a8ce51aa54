/*
 * Response bean carrying a list of UserTask entries in its data field.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class NewTaskConfig extends BaseRespBean{
  public List<UserTask> data;
}
