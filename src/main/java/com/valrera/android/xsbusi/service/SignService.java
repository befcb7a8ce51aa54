/*
 * Serves the daily seven-day sign-in and online-time reward state held in config.data, which the
 * base service fetches with action "seven/sign" and treats as expired once its timestamp is not
 * today. Readers get a snapshot from getGameConfig or a single reward value from the getters.
 * After the caller reports a claim, onSignSuccess or onOnlineGetSuccess changes the local state
 * and calls restoreConfig.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.gamemodule.GameSignConfig;
import com.valrera.android.xsbusi.module.SignConfig;
import com.valrera.android.xsbusi.utils.Utils;

public class SignService extends BaseService<SignConfig> {

    @Override
    protected boolean isExpired() {
        // The config is expired when nothing is loaded or when the stored timeStamp falls on an
        // earlier day, so data from a previous day counts as expired.
        return config == null || config.data == null || !isToday(config.timeStamp);
    }
    /**
     * 获取七日登陆的配置，如果配置过期了，那么就返回空
     * 重新去请求
     * @return 游戏配置
     */
    public GameSignConfig getGameConfig() {
        // A null return means a refresh was started instead of handing out expired data, so
        // callers have to ask again later.
        if (isExpired()) {
            checkConfigUpdate();
            return null;
        }

        // A new object is built on each call, so the timer fields set below are current; the signs
        // and onlines arrays are shared references, not copies.
        GameSignConfig config = new GameSignConfig();
        config.signs = this.config.data.signs;
        config.days = this.config.data.days;
        config.onlines = this.config.data.onlines;
        config.mins = this.config.data.mins;
        config.signEd = this.config.data.signEd;

        //这里单独更新了一下当前在线时间的影响
        config.timeticks = ServiceManager.getService(TimeService.class).getOnlineSeconds();
        config.timestamp = ServiceManager.getService(TimeService.class).getCurrentTime();

        return config;
    }

    /**
     * 获取签到的奖励金额
     * @return 奖励金额
     */
    public int getSignRewardValue() {
        // This does not check isExpired, so config.data must already be loaded. days is 1-based,
        // so days 1 reads signs[0]. A day past the last entry, such as days 8 with 7 signs, gives
        // 0, and so does an already signed day.
        if (config.data.signEd || config.data.days > config.data.signs.length) {
            return 0;
        }
        return config.data.signs[config.data.days - 1].rewardId;
    }

    /**
     * 获取在线时长激励的奖励
     * @return 奖励金额
     */
    public int getOnlineRewardValue() {
        // mins counts the online tiers already claimed and is also the index of the next tier.
        // Once every tier is claimed it equals onlines.length, and the reward is 0.
        if (config.data.mins >= config.data.onlines.length) {
            return 0;
        }

        int sec = ServiceManager.getService(TimeService.class).getOnlineSeconds();
        // Tier time is in minutes and the online timer is in seconds, so a tier with time 5 needs
        // 300 online seconds before its reward is returned.
        if (sec < config.data.onlines[config.data.mins].time * 60) {
            return 0;
        }

        return config.data.onlines[config.data.mins].rewardId;
    }

    /**
     * 获取领取在线时长的id
     * @return 领取的id
     */
    public int getOnlineRewardId() {
        if (config.data.mins >= config.data.onlines.length) {
            return 0;
        }

        // This uses the same bound as getOnlineRewardValue, but it returns the tier id whether or
        // not the online time has been reached.
        return Utils.getIntValue(config.data.onlines[config.data.mins].id);
    }

    /**
     * 七日登陆 领取成功后，修改当前的状态，防止多次领取
     */
    public void onSignSuccess() {
        // Setting signEd makes getSignRewardValue return 0 for the rest of this config's life.
        config.data.signEd = true;
        restoreConfig();
    }

    /**
     * 在线时长领取成功后，增加领取计数
     */
    public void onOnlineGetSuccess() {
        // Advancing mins moves getOnlineRewardValue and getOnlineRewardId to the next tier.
        config.data.mins += 1;
        restoreConfig();
    }

    @Override
    public String getRequestAction() {
        return "seven/sign";
    }
}
