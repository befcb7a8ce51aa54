/*
 * Static entry points for the game that fetch each service through ServiceManager on every call,
 * so all of them share the one lazily made instance and whatever config it has fetched. Read calls
 * serialise the service's current config with fastjson. Action calls return nothing; the tests
 * read their results from callbacks written out afterwards.
 */
package com.valrera.android.xsbusi;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.gamemodule.GameTaskConfig;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.SignService;
import com.valrera.android.xsbusi.service.TaskAchivementService;
import com.valrera.android.xsbusi.service.TaskNewService;
import com.valrera.android.xsbusi.service.WithdrawService;

/**
 * The business SDK's facade for the game: each call is handed to its service, and a config is
 * answered as JSON ("null" where there is none yet).
 */
public class XSBusiSdk {

    public static int getBeansAmount() {
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    public static String getSignConfig() {
        // The sign, achievement and withdraw readers serialise the config object itself, so before
        // the first fetch they answer "null".
        return JSON.toJSONString(ServiceManager.getService(SignService.class).getGameConfig());
    }

    public static String getNewTaskConfig() {
        // Wrapped so the answer is an object with a gameTaskList field; with no list yet fastjson
        // leaves out the null field and the answer is {}, which is why the tests wait for a length
        // above 2.
        GameTaskConfig config = new GameTaskConfig();
        config.gameTaskList = ServiceManager.getService(TaskNewService.class).getGameConfig();
        return JSON.toJSONString(config);
    }

    public static String getAchiveTaskConfig() {
        return JSON.toJSONString(ServiceManager.getService(TaskAchivementService.class).getGameConfig());
    }

    /**
     * Arguments are passed in the order sourceId, then id; swapping them asks for another source.
     */
    public static String getRedPacketRewardConfig(int sourceId, int id) {
        return JSON.toJSONString(ServiceManager.getService(RedPacketService.class).getRedPacketRewardConfig(sourceId, id));
    }

    /**
     * The outcome is not returned here; RedPacketTest reads it from a redpacket_got callback keyed
     * by configId.
     */
    public static void getRedPacketReward(String configId, boolean playvideo) {
        ServiceManager.getService(RedPacketService.class).getRedPacketReward(configId, playvideo);
    }

    public static void onRedPacketClosed(String configId) {
        ServiceManager.getService(RedPacketService.class).onRedPacketClosed(configId);
    }

    /**
     * With no config fetched yet, the tests see Integer.MAX_VALUE, so no countdown ends.
     */
    public static long getAirdropRewardCD() {
        return ServiceManager.getService(RedPacketService.class).getAirDropCDTime();
    }

    public static String getAchiveRewardConfig(int id, int index) {
        return JSON.toJSONString(ServiceManager.getService(RedPacketService.class).getAchiveTaskRewardConfig(id, index));
    }

    /**
     * Returns nothing; the reward reaches the game as a level_reward callback.
     */
    public static void getGameLevelRewardConfig(int level) {
        ServiceManager.getService(RedPacketService.class).getGameLevelRewardConfig(level);
    }

    public static long getCDRewardCD() {
        return ServiceManager.getService(RedPacketService.class).getCDRewardCD();
    }

    public static String getWithdrawConfig() {
        return JSON.toJSONString(ServiceManager.getService(WithdrawService.class).getGameConfig());
    }

    public static void withdraw(int id) {
        ServiceManager.getService(WithdrawService.class).withdraw(id);
    }

    public static void withdrawSign(int id) {
        ServiceManager.getService(WithdrawService.class).withdrawSign(id);
    }
}
