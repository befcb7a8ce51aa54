/*
 * Data holder wrapping a list of UserTask entries.
 */
package com.valrera.android.xsbusi.gamemodule;

import com.valrera.android.xsbusi.module.UserTask;

import java.util.List;

public class GameTaskConfig {

  public List<UserTask> gameTaskList;

}
