/*
 * Static entry points that Cocos JavaScript calls into native code, forwarding each request to the
 * XS SDK classes and, where a result is needed, sending it back. init stores the Cocos activity
 * that the script and screen methods depend on, and isValid rejects calls made before it. Results
 * return in two ways: most methods build a XsSDKCall.Instance script call and run it through
 * executeJS on the GL thread, while getCDRewardCD, getWithdrawConfig and getNotchHeight return
 * their value directly to the caller. Arguments arrive as a JSON string, parsed with fastjson when
 * a method needs fields from it.
 */
package com.belmevan.android.qmtf.common;

import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.belmevan.android.qmtf.utils.NotchSafeArea;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.js.CocosJsBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JSNativeCommon  {

    /**
     * Shared by every method; null until init runs, and executeJS and setScreenLight do nothing
     * while it is null.
     */
    private static Cocos2dxActivity _appActivity = null;

    public JSNativeCommon() {
    }
    /**
     * 初始化参数
     * @param activity
     */
    public static void init(final Cocos2dxActivity activity){

        _appActivity = activity;
        Log.e("JSNativeCommon","初始化JSNativeCommon  ");
    }

    /**
     * 调用javascript代码
     * @param method
     */
    public static void executeJS(final String method){
        // A null script or a missing activity makes this a silent no-op, so callbacks sent before
        // init are dropped, not queued.
        if(!isValid() || method == null) return;

        // Posts to the GL thread, where the Cocos JavaScript engine runs, so callers on any thread
        // can use this; the script runs later, not before this method returns.
        _appActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(method);
            }}
        );
    }

    /**
     * Shared by executeJS and setScreenLight; it also fails when the activity has no window yet,
     * logging the reason.
     */
    static boolean isValid(){


        if(_appActivity == null || _appActivity.getWindow() == null){
            Log.e("JSNativeCommon","错误：没有初始化：JSNativeCommon.init(Activity)");
            return false;
        }
        return true;
    }
    /**
     * 配置屏幕常亮策略
     * @param isLight
     */
    static void setScreenLight(final String isLight)
    {
        Log.e("JSNativeCommon","js 调用是否开启屏幕常亮");
        if(!isValid()) return;

        // Window flags are changed on the UI thread; only the exact string "1" turns
        // keep-screen-on on, and every other value clears it.
        _appActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(isLight.equals("1")) {
                    //重新开启屏幕常亮
                    _appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    //取消屏幕常亮
                    _appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

    }


    /**
     * 通知权限检测请求，仅记录日志
     * @param args
     */
    public static void isOpenNotification(String args){
        Log.e("JSNativeCommon ", args);

    }

    public static void  ShowAd(String args){
        Log.e("JSNativeCommon", args);

        // Any exception from the ad SDK is printed and not rethrown, so a failed showAd never
        // reaches the JavaScript caller.
        try {
            XSAdSdk.showAd(args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 具体渠道sdk绑定帐号
     * @param args
     */
    public static void bindUserInfo(String args){
        Log.e("JSNativeCommon bindUser", args);
        // The result goes back asynchronously through XsSDKCall.Instance.BindUserInfo rather than
        // as a return value.
        String logincode = XSSdk.bindUserInfo(args);
        // Escaped, as the result stands inside single quotes in the script text.
        executeJS("XsSDKCall.Instance.BindUserInfo('" + CocosJsBridge.escapeJs(logincode) + "')");
    }

    /**
     * 获取金币数量
     * @param args
     */
    public static void getBeansAmount(String args) {
        int amount = XSBusiSdk.getBeansAmount();
        System.out.println("JSNativeCommon getBeansAmount:" + amount);
        // The number is sent quoted, so JavaScript receives '120' for 120 beans; digits need no
        // escaping.
        executeJS("XsSDKCall.Instance.getBeansAmount('" + amount + "')");
    }

    /**
     * 获取红包配置
     * @param args
     */
    public static void getRedPacketRewardConfig(String args) {
        // args must hold integer fields "id" and "soureId"; getInteger returns null for a missing
        // one, and unboxing it into int throws.
        JSONObject jsonObject = JSONObject.parseObject(args);
        int id = jsonObject.getInteger("id");
        int sourceId = jsonObject.getInteger("soureId");
        String config = XSBusiSdk.getRedPacketRewardConfig(sourceId,id);
        Log.e("JSNativeCommon redPac", config);
        executeJS("XsSDKCall.Instance.getRedPacketRewardConfig('" + CocosJsBridge.escapeJs(config) + "')");
    }

    /**
     * 领取红包奖励
     * @param args
     */
    public static void getRedPacketReward(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        String configId = jsonObject.getString("configId");
        // getBoolean gives a Boolean, so a missing "playvideo" throws on unboxing; nothing is sent
        // back to JavaScript here.
        boolean playvideo = jsonObject.getBoolean("playvideo");
        XSBusiSdk.getRedPacketReward(configId,playvideo);
    }

    /**
     * 关闭红包
     * @param args
     */
    public static void onRedPacketClosed (String args) {
        System.out.println("JSNativeCommon CloseRedPacket:" + args);
        // args is passed to the SDK as given, without parsing.
        XSBusiSdk.onRedPacketClosed(args);
    }

    /**
     * 获取新手任务配置
     * @param args
     */
    public static void getNewTaskConfig(String args) {
        String config = XSBusiSdk.getNewTaskConfig();
        System.out.println("JSNativeCommon getNewTaskConfig:" + config);
        executeJS("XsSDKCall.Instance.getNewTaskConfig('" + CocosJsBridge.escapeJs(config) + "')");
    }

    /**
     * 获取签到配置
     * @param args
     */
    public static void getSignConfig(String args) {
        String config = XSBusiSdk.getSignConfig();
        System.out.println("JSNativeCommon getSignConfig:" + config);
        executeJS("XsSDKCall.Instance.getSignConfig('" + CocosJsBridge.escapeJs(config) + "')");
    }

    /**
     * 获取空投奖励倒计时
     * @param args
     */
    public static void getAirdropRewardCD(String args) {
        long remain = XSBusiSdk.getAirdropRewardCD();
        System.out.println("JSNativeCommon getAirdropRewardCD:" + remain);
        // As in getBeansAmount, the long is sent as a quoted string: 3000 becomes '3000'.
        executeJS("XsSDKCall.Instance.getAirdropRewardCD('" + remain + "')");
    }

    /**
     * 获取成就任务配置
     * @param args
     */
    public static void getAchiveTaskConfig(String args) {
        String config = XSBusiSdk.getAchiveTaskConfig();
        System.out.println("JSNativeCommon getAchiveTaskConfig:" + config);
        executeJS("XsSDKCall.Instance.getAchiveTaskConfig('" + CocosJsBridge.escapeJs(config) + "')");
    }

    /**
     * 获取成就奖励
     * @param args
     */
    public static void getAchiveRewardConfig(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        int id = jsonObject.getInteger("id");
        int index = jsonObject.getInteger("index");
        String config = XSBusiSdk.getAchiveRewardConfig(id,index);
        System.out.println("JSNativeCommon getAchiveRewardConfig:" + config);
        executeJS("XsSDKCall.Instance.getAchiveRewardConfig('" + CocosJsBridge.escapeJs(config) + "')");
    }

    /**
     * 获取关卡奖励配置
     * @param args
     */
    public static void getGameLevelRewardConfig(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        int level = jsonObject.getInteger("level");
        System.out.println("JSNativeCommon getGameLevelRewardConfig:" + level);
        // Only the level is forwarded; nothing is sent to JavaScript from this method.
        XSBusiSdk.getGameLevelRewardConfig(level);
    }

    /**
     * 获取CD奖励倒计时
     * @param args
     */
    public static String getCDRewardCD(String args) {
        long remain = XSBusiSdk.getCDRewardCD();
        System.out.println("JSNativeCommon getCDRewardCD:" + remain);
        // Returns the countdown directly as text: "" + remain turns 45 into "45".
        return "" + remain;
    }

    /**
     * 获取提现配置
     * @param args
     */
    public static String getWithdrawConfig(String args) {
        // Returns the SDK's string unchanged and synchronously, without executeJS.
        return XSBusiSdk.getWithdrawConfig();
    }

    /**
     * 提现
     * @param args
     */
    public static void withdraw(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        // args needs an integer "id"; withdraw and withdrawSign differ only in the SDK call they
        // make.
        int id = jsonObject.getInteger("id");
        System.out.println("JSNativeCommon withdraw:" + id);
        XSBusiSdk.withdraw(id);
    }


    /**
     * 签约提现
     * @param args
     */
    public static void withdrawSign(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        int id = jsonObject.getInteger("id");
        System.out.println("JSNativeCommon withdrawSign:" + id);
        XSBusiSdk.withdrawSign(id);
    }

    /**
     * 获取刘海高度
     * @param args
     */
    public static int getNotchHeight(String args) {
        // Reads the cached value, which stays 0 until NotchSafeArea.initSafeArea has run and, on
        // Android P and later, its posted measurement has finished.
        int height =  NotchSafeArea.getInstance().getNotchHeight();
        System.out.println("JSNativeCommon getNotchHeight:" + height);
        return  height;
    }
    /**
     * 打点
     * @param args
     */
    public static void onEvent(String args) {
        JSONObject jsonObject = JSONObject.parseObject(args);
        // getString gives null for an absent key, so eventId or jsonData may reach XSSdk.onEvent
        // as null.
        String eventId = jsonObject.getString("eventId");
        String jsonData = jsonObject.getString("jsonData");
        System.out.println("JSNativeCommon onEvent eventId:" + eventId + "  jsonData:" + jsonData);
        XSSdk.onEvent(eventId,jsonData);
    }
}
