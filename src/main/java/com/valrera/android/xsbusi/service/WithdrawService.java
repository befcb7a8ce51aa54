/*
 * Runs cash withdrawals, plus the clock-in steps that some withdrawal items require, over the item
 * list fetched with action "withdraw/config" and status 0. withdraw checks a FMAgent token, the
 * item, its drawn and clock-in state, and the balance. It then posts "withdraw" and, from the
 * reply, updates the shared WithdrawItem, the GameDataService balance and the stored config.
 * withdrawSign plays a rewarded video and posts "withdraw/sign" only after the video ends. Results
 * go to the bridge as JSON under "withdraw" or "withdraw_clockin".
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.gamemodule.WithdrawSignResult;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.WithdrawBean;
import com.valrera.android.xsbusi.module.WithdrawConfig;
import com.valrera.android.xsbusi.module.WithdrawItem;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawService extends BaseService<WithdrawConfig> {
    /**
     * Server codes handled in onPostRequestServerError. Both mark a once-only item as drawn, and
     * only the wait code also deducts the balance.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    /**
     * 10 * 60 * 1000 ms is ten minutes, the smallest gap allowed between the FMAgent.init calls
     * made from getGameConfig.
     */
    private static final int FMAGENT_INIT_INTERVAL = 10 * 60 * 1000;

    /**
     * Epoch millis of the last FMAgent.init. The starting value 0 makes the first valid
     * getGameConfig call run init.
     */
    private long lastFMAgentInit = 0;

    /**
     * Codes sent back in WithdrawResult. Each failed check in withdraw has its own code, and 1006
     * covers every request failure as well as a reply that carries data.
     */
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;

    private static final int CODE_WITHDRAW_SUCCESS = 0;

    /**
     * withdrawSign reports every failure with 2001 and success with 0, so the cases differ only in
     * their message.
     */
    private static final int CODE_WITHDRAWSIGN_ERROR = 2001;

    private static final int CODE_WITHDRAWSIGN_SUCCESS = 0;

    @Override
    protected boolean isExpired() {
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 0);

        return map;
    }


    public List<WithdrawItem> getGameConfig() {
        if (isExpired()) {
            checkConfigUpdate();
            return null;
        }

        // FMAgent is initialised only here, only when the config is valid, and at most once per
        // ten minutes.
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_INTERVAL) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }

        return config.data;
    }

    public void withdraw(int id) {
        // If FMAgent.onEvent returns an empty token, withdraw stops at once with code 1001, and
        // the item is not looked at.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        // getWithdrawItemById scans config.data without checking isExpired, so the config must
        // already be loaded.
        WithdrawItem item = getWithdrawItemById(id);
        if (item == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }

        // Once-only items are types 1 and 2. item.draw is set only locally, after a success reply
        // or one of the two server codes, so a later attempt stops here with 1003.
        if (isOnceOnly(item) && item.draw) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            return;
        }

        // Clock-in items, with taskId 3 to 7, stay blocked while userCondition is below
        // showCondition, and item.info is shown as the requirement.
        if (isSignItem(item) && item.userCondition < item.showCondition) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_CONDITION_ERROR, "提现要求:"+item.info, true));
            return;
        }

        // amount is a decimal string scaled by 10000 and rounded, e.g. "0.3" gives 3000 beans.
        final int beansNeed = Math.round(Utils.getFloatValue(item.amount) * 10000);
        // beansNeed is compared with the GameDataService amount in the same units, so an amount of
        // "0.3" needs a balance of at least 3000.
        if (!isFuli(item)){
            //福利类型 是不用扣除余额
            if (beansNeed > ServiceManager.getService(GameDataService.class).getAmount()) {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足", true));
                return;
            }
        }
        try {
            Map<String, Object> map = new HashMap<>();
            // blackBox carries the FMAgent token and n carries the item id; types is sent as the
            // fixed value 6.
            map.put("blackBox", blackBox);
            map.put("n", id);
            map.put("types", 6);
            postRequest("withdraw", map, new RequestHandler<WithdrawBean>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBean bean, String respCode) {
                    // A reply without data is treated as success. The balance is cut by beansNeed
                    // unless the item is type 2, once-only items are marked drawn, and code 0 is
                    // sent with the server message.
                    if (bean.data == null) {
                        //扣除余额
                        if (!isFuli(item)) {
                            ServiceManager.getService(GameDataService.class).onWithdraw(beansNeed);
                        }

                        //如果是只能领取一次的额度，那么就设置为已领取
                        if (isOnceOnly(item)) {
                            item.draw = true;
                        }

                        restoreConfig();
                        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, bean.msg+"", true));
                    } else {
                        // A reply with data is reported as 1006 with an empty message. First the
                        // item's clock-in fields are copied from the reply, so the next
                        // getGameConfig returns the server's progress.
                        item.userCondition = Utils.getIntValue(bean.data.userCondition);
                        item.showCondition = Utils.getIntValue(bean.data.showCondition);
                        item.signEd = bean.data.signEd;
                        item.taskId = Utils.getIntValue(bean.data.taskId);
                        item.info = bean.data.info;
                        restoreConfig();
                        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, "", true));
                    }
                }

                @Override
                public void onPostRequestFail(String action, int errorCode, String msg) {
                    // Nothing local changes here, and the error goes out with needShowQQ false.
                    onWithdrawRequestError(msg, false);
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    // For either code, a once-only item is marked drawn. For the wait code,
                    // beansNeed is also deducted from an item that is not type 2. Both report 1006
                    // with the flag set to true, and any other server code only reports 1006 with
                    // the flag false.
                    if (RESPCODE_HASDRAW.equals(code) || RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        //如果是只能领取一次的额度，那么就设置为已领取
                        if (isOnceOnly(item)) {
                            item.draw = true;
                        }

                        restoreConfig();

                        //如果是待打卡，那么就扣除钱算领取到了
                        if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                            if (!isFuli(item)) {
                                ServiceManager.getService(GameDataService.class).onWithdraw(beansNeed);
                            }
                        }

                        onWithdrawRequestError(msg, true);
                    } else {
                        onWithdrawRequestError(msg, false);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown by postRequest is reported as 1006 with a fixed message, and no
            // local state changes.
            onWithdrawRequestError("提现异常",false);
        }
    }


    /**
     * Type 2 items skip both the balance check and the deduction. isOnceOnly includes type 2, so
     * these items can also be withdrawn only once.
     */
    private boolean isFuli(WithdrawItem item){
        return item.type == 2;
    }

    private boolean isOnceOnly(WithdrawItem item) {
        return item.type == 1 || item.type == 2;
    }

    /**
     * taskId values 3 through 7 mark items that need clock-ins, and withdrawSign refuses any other
     * item.
     */
    private boolean isSignItem(WithdrawItem item) {
        return item.taskId == 3 || item.taskId == 4 || item.taskId == 5 || item.taskId == 6 || item.taskId == 7;
    }

    /**
     * Linear scan that returns the first item with the id, or null. config.data must not be null.
     */
    private WithdrawItem getWithdrawItemById(int id) {
        for (WithdrawItem item : config.data) {
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Sends code 1006 with the given message, and passes needShowQQ into the result unchanged.
     */
    public void onWithdrawRequestError(String msg, boolean needShowQQ){
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, needShowQQ));
    }

    private void sendWithdrawResult(WithdrawResult result){
        // fastjson serialises the result, and the bridge receives it under the callback name
        // "withdraw".
        BridgeHelper.getBridge().XSSdkCallback("withdraw", JSON.toJSONString(result));
    }

    private void sendWithdrawSignResult(WithdrawSignResult result){
        BridgeHelper.getBridge().XSSdkCallback("withdraw_clockin", JSON.toJSONString(result));
    }

    /**
     * Checks the item locally and then plays a rewarded video. The clock-in request is sent only
     * from onAdOver, so nothing is posted after an ad error or an ad that never ends.
     */
    public void withdrawSign(final int id) {
        final WithdrawItem item = getWithdrawItemById(id);
        if (item == null) {
            sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, "提现额度未开启", true));
            return;
        }

        if (!isSignItem(item)) {
            sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, "此额度无打卡要求", true));
            return;
        }

        if (item.signEd) {
            sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, "今日已签到", true));
            return;
        }

        // Only equality counts as finished. Each successful clock-in raises userCondition by one,
        // so showCondition 3 with userCondition 2 allows one more clock-in.
        if (item.userCondition == item.showCondition) {
            sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, "打卡任务已完成", true));
            return;
        }

        AdData ad = new AdData();
        // The ad id "1001" and its source from Constant.getAdSourceId(1001) are passed to XSAdSdk
        // as given.
        ad.setId("1001");
        ad.setSource(Constant.getAdSourceId(1001));
        ad.setType("reward_video");
        XSAdSdk.showAd(ad, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdOver() {
                withdrawSign(item);
            }

            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdError() {
                sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, "视频播放失败，请稍后重试", false));
            }
        });
    }

    /**
     * Overload that takes the item already checked by the public method. On success it sets signEd
     * and adds one to userCondition, so the next clock-in today is refused and withdraw's
     * condition check sees the new progress.
     */
    private void withdrawSign(final WithdrawItem item) {

        Map<String, Object> map = new HashMap<>();
        map.put("taskId", item.taskId);
        map.put("withdrawId", item.id);
        postRequest("withdraw/sign", map, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean bean, String respCode) {
                item.signEd = true;
                item.userCondition += 1;
                restoreConfig();

                sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_SUCCESS, "提现打卡成功", true));
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {
                // Both failure paths leave the item unchanged, so a new clock-in attempt would
                // play another video.
                sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, msg, false));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                sendWithdrawSignResult(new WithdrawSignResult(CODE_WITHDRAWSIGN_ERROR, msg, false));
            }
        });
    }

    @Override
    protected String getRequestAction() {
        return "withdraw/config";
    }
}
