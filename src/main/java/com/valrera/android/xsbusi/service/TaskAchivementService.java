/*
 * Holds the achievement task list that is fetched with action "tasks" and request type 4, and
 * treats it as expired once its timestamp is not today. getGameConfig hands out the live list, or
 * null while a refresh is started. getTaskReward looks up one award step of a task, and
 * onTaskRewardGot marks that step as drawn before calling restoreConfig.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AchiveTask;
import com.valrera.android.xsbusi.module.AchiveTaskConfig;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAchivementService extends BaseService<AchiveTaskConfig> {
    @Override
    protected boolean isExpired() {
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    public List<AchiveTask> getGameConfig() {
        if (isExpired()) {
            checkConfigUpdate();
            return null;
        }

        return config.data;
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 4);
        return map;
    }

    public int getTaskReward(int number, int score) {
        int re = 0;

        // score is an index into the task's cjAwards list, not a points total. The first task with
        // that number and a valid index wins, and 0 is returned if none match. The draw flag is
        // not checked, so a step that was already drawn still reports its reward.
        for (AchiveTask task : config.data) {
            if (task.number == number) {
                if (task.cjAwards != null && score >= 0 && score < task.cjAwards.size()) {
                    re = Utils.getIntValue(task.cjAwards.get(score).reward);
                    break;
                }
            }
        }

        return re;
    }

    public void onTaskRewardGot(int number, int score) {
        // Unlike the lookup, this marks the step on every task that shares the number.
        // restoreConfig runs even when nothing matched.
        for (AchiveTask task : config.data) {
            if (task.number == number) {
                if (task.cjAwards != null && score >= 0 && score < task.cjAwards.size()) {
                    task.cjAwards.get(score).draw = true;
                }
            }
        }

        restoreConfig();
    }

    @Override
    protected String getRequestAction() {
        return "tasks";
    }
}
