/*
 * Holds the new-user task list, which is fetched with action "tasks" like the achievement service
 * but with request type 3. Before handing the list out, getGameConfig writes the current balance
 * into each task's userCondition. getTaskReward reads each task's draw flag and onTaskRewardGot
 * sets it.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.NewTaskConfig;
import com.valrera.android.xsbusi.module.UserTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskNewService extends BaseService<NewTaskConfig> {
    @Override
    protected boolean isExpired() {
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    public List<UserTask> getGameConfig() {
        if (isExpired()) {
            checkConfigUpdate();
            return null;
        }

        // userCondition is overwritten on the shared list on every call, so it matches the current
        // GameDataService amount at the moment the list is returned.
        int amount = ServiceManager.getService(GameDataService.class).getAmount();
        for (UserTask task : config.data) {
            task.userCondition = amount;
        }

        return config.data;
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 3);
        return map;
    }

    public int getTaskReward(int number) {
        // Returns the award of the first undrawn task with that number, so a task that is already
        // drawn gives 0. Like onTaskRewardGot, this assumes config.data is loaded.
        for (UserTask task : config.data) {
            if (task.number == number && !task.draw) {
                return task.award;
            }
        }

        return 0;
    }

    public void onTaskRewardGot(int number) {
        // Every task with the number is marked, not only the first.
        for (UserTask task : config.data) {
            if (task.number == number) {
                task.draw = true;
            }
        }
        restoreConfig();
    }

    @Override
    protected String getRequestAction() {
        return "tasks";
    }
}
