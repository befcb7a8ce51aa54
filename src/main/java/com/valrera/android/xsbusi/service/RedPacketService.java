/*
 * Builds, caches and pays out red-packet rewards, based on a server config fetched through the
 * inherited request machinery. getRedPacketRewardConfig and getAchiveTaskRewardConfig create a
 * RedPacketRewardConfig and store it in rewardConfigMap under its UUID. Its value comes from the
 * sign, task or achievement services, or from the bean rules of the matching config entry. The
 * game then passes that id to getRedPacketReward, optionally after a reward video. That method
 * posts the claim to the server and reports the outcome through the bridge's redpacket_got
 * callback. onRedPacketClosed removes an unclaimed entry and may show a full-screen video.
 * rewardConfigMap and rewardsInProgress are shared by all of these calls and their callbacks.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.LevelReward;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class RedPacketService extends BaseService<RedPacketConfigV2>{

  /**
   * Starts as true and is cleared only by onUpdateConfigSuccess, so isExpired reports true until
   * the first successful config update on this instance.
   */
  private boolean expired = true;
  /**
   * Offered rewards keyed by configId. Entries are added by getRewardConfig and removed after a
   * successful claim or when the packet is closed.
   */
  private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
  /**
   * Holds the configIds whose claim has started. getRedPacketReward ignores repeat requests for
   * these ids until sendGetRewardCallback clears them.
   */
  private Set<String> rewardsInProgress  = new HashSet<>();

  @Override
  protected String getRequestAction() {
    return "base/tv/config/v2";
  }

  @Override
  protected boolean isUpdateBlocked() {
    return true;
  }

  @Override
  protected boolean isExpired() {
    return expired;
  }

  @Override
  protected void onUpdateConfigSuccess() {
    super.onUpdateConfigSuccess();
    expired = false;
  }


  /**
   * These overloads fill in 0 for rid and then for index before calling the full builder.
   */
  private RedPacketRewardConfig getRewardConfig(int sourceId){
    return getRewardConfig(sourceId, 0);
  }

  private RedPacketRewardConfig getRewardConfig(int sourceId, int rid){
    return getRewardConfig(sourceId, rid, 0);
  }

  /**
   * Returns null when the config is not loaded, no entry has this id, the value is 0 or the type
   * is -1. Only configs that are returned get cached, so the game can claim only those by
   * configId.
   */
  private RedPacketRewardConfig getRewardConfig(int sourceId, int rid, int index){
    RedPacketItem item = getRedPacketItemById(sourceId);
    if(item == null){
      return null;
    }
    RedPacketRewardConfig config = new RedPacketRewardConfig();
    // The value source depends on sourceId: 3 and 4 ask SignService, and 2, 6 and 8 use the
    // entry's bean rules. Source 7 gets a placeholder 1 that getGameLevelRewardConfig overwrites,
    // and 1 and 5 ask the task services. Any other id leaves the value at 0 and yields null.
    if(sourceId == 3){
      config.value = ServiceManager.getService(SignService.class).getSignRewardValue();
    }
    else if(sourceId == 4){
      config.value = ServiceManager.getService(SignService.class).getOnlineRewardValue();
    }
    else if(sourceId == 2 ||
      sourceId == 6 ||
      sourceId == 8 ){
      config.value = getRewardValue(item);
    }
    else if(sourceId == 7){
      config.value = 1;
    }else if(sourceId == 1){
      config.value = ServiceManager.getService(TaskNewService.class).getTaskReward(rid);
    }else if(sourceId == 5){
      config.value = ServiceManager.getService(TaskAchivementService.class).getTaskReward(rid, index);
    }
    // For types 3 and 1, the video value is the value times the entry's isdouble; for example,
    // value 20 with isdouble 2 gives 40. Other types keep a videovalue of 0.
    config.type = getRewardType(item);
    if(config.type == 3 || config.type == 1){
      config.videovalue = config.value * item.isdouble;
    }

    // Online rewards take their rid from SignService rather than from the caller, so reward()
    // later sends the current online slot as minsId.
    if(sourceId == 4){
      config.rid = ServiceManager.getService(SignService.class).getOnlineRewardId();
    }else{
      config.rid = rid;
    }
    config.closeable = item.hasClose == 1;
    config.sourceId = sourceId;
    config.index = index;
    // This check comes after every field is set, so a rejected config is discarded and never
    // enters the map.
    if(config.value == 0 || config.type == -1) return null;
    rewardConfigMap.put(config.configId, config);
    return config;
  }

  /**
   * Pays the fixed excess amount in two cases. The first is when today's total gain has reached
   * totalLimit and both totalLimit and excess are non-zero. The second is when this entry's own
   * gain has reached a non-zero redBeanLimit. An excess of 0 in that second case makes
   * getRewardConfig return null.
   */
  private int getRewardValue(RedPacketItem item) {
    if (config.data.totalLimit != 0 &&
      item.excess != 0 &&
      GameDataService.getTodayGain() >= config.data.totalLimit) {
      return item.excess;
    } else if (item.redBeanLimit != 0 &&
      GameDataService.getTodayGain(item.id) >= item.redBeanLimit) {
      return item.excess;
    } else {
      // baseBeans holds either one number or a min,max pair. For 10,20, nextInt(10) gives 0..9, so
      // the result is 10..19 and never max itself. When min >= max, min is returned, and an empty
      // string gives 0.
      if (!TextUtils.isEmpty(item.baseBeans)) {
        String[] ss = item.baseBeans.split(",");
        if (ss.length == 1) {
          return Utils.getIntValue(ss[0]);
        } else if (ss.length > 1) {
          int min = Utils.getIntValue(ss[0]);
          int max = Utils.getIntValue(ss[1]);
          if (min >= max) return min;
          int gap = max - min;
          int re = new Random().nextInt(gap);
          return min + re;
        }
      }
    }
    return 0;
  }

  /**
   * Scans the entries in order and returns the first one with a matching id, or null when the
   * config is not ready or no entry matches.
   */
  public RedPacketItem getRedPacketItemById(int id){
    if(!isConfigDataReady()) return null;
    RedPacketItem found = null;
    for(RedPacketItem item: config.data.baseTvConfig){
      if(item.id == id){
        found = item;
        break;
      }
    }
    return found;
  }
  /**
   * getRewardConfig treats a result of -1 as no usable type.
   */
  private int getRewardType(RedPacketItem item) {
    return Utils.randomArrayIndex(item.types);

  }

  /**
   * Returns the cooldown of entry 2, or Integer.MAX_VALUE when the entry is missing or its cd is
   * 0.
   */
  public long getAirDropCDTime(){
    RedPacketItem item = getRedPacketItemById(2);
    if(item != null && item.cd != 0){
      return item.cd;
    }else{
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Applies the same rule as getAirDropCDTime, but to entry 8.
   */
  public long getCDRewardCD(){
    RedPacketItem item = getRedPacketItemById(8);
    if(item != null && item.cd != 0){
      return item.cd;
    }else{
      return Integer.MAX_VALUE;
    }
  }
  /**
   * Answers the game through the level_reward callback. The answer is null after a request
   * failure, an unloaded config, a server value of 0 or a missing entry 7.
   */
  public void getGameLevelRewardConfig(int level){
    Map<String, Object> params = new HashMap<>();
    params.put("pass", level);
    postRequest("tfj/pass", params , new RequestHandler<LevelReward>() {
      @Override
      public void onPostRequestSuccess(String requestName, LevelReward bean, String extra) {
        if(!isConfigDataReady()){
          BridgeHelper.getBridge().XSSdkCallback("level_reward", null);
          return;
        }
        int value = Utils.getIntValue(bean.data);
        // Entry 7 supplies the type, the closeable flag and the cache slot, and its placeholder
        // value of 1 is then replaced by the server value.
        RedPacketRewardConfig config = value != 0 ? getRewardConfig(7) : null;
        if(config != null){
          config.value = value;
          // getRewardConfig(7) left videovalue at 1 × isdouble, so multiplying it by the new value
          // gives value × isdouble; for example, 30 with isdouble 2 gives 60.
          if(config.type == 3 || config.type == 1){
            config.videovalue = config.value * config.videovalue;
          }
          BridgeHelper.getBridge().XSSdkCallback("level_reward", JSON.toJSONString(config));
        }
        else {
          BridgeHelper.getBridge().XSSdkCallback("level_reward", null);
        }
      }

      @Override
      public void onPostRequestFail(String requestName, int code, String msg) {
        BridgeHelper.getBridge().XSSdkCallback("level_reward", null);
      }

      @Override
      public void onPostRequestServerError(String requestName, String bizCode, String msg) {
        BridgeHelper.getBridge().XSSdkCallback("level_reward", null);
      }
    });
    // The level report is sent right after the reward request and does not depend on that
    // request's outcome.
    reportLevel(level);
  }
  /**
   * Posts the level with starts set to 0, and every response is ignored.
   */
  private void reportLevel(int level){
    Map<String, Object> params = new HashMap<>();
    params.put("gateNumber", level);
    params.put("starts", 0);
    postRequest("gate/num", params, new RequestHandler<BaseRespBean>(){

      @Override
      public void onPostRequestSuccess(String requestName, BaseRespBean bean, String extra) {

      }

      @Override
      public void onPostRequestFail(String requestName, int code, String msg) {

      }

      @Override
      public void onPostRequestServerError(String requestName, String bizCode, String msg) {

      }
    });
  }

  /**
   * Achievement rewards use source 5 together with the task id and the sub-award index.
   */
  public RedPacketRewardConfig getAchiveTaskRewardConfig(int tid, int index) {
    return getRewardConfig(5, tid, index);
  }

  /**
   * Sources 1 and 5 carry a task id in rid, and source 6 is gated by the combine counter. Every
   * other source ignores rid.
   */
  public RedPacketRewardConfig getRedPacketRewardConfig(int sourceId, int rid) {
    RedPacketRewardConfig config;
    switch (sourceId) {
      case 1:
      case 5:
        config = getRewardConfig(sourceId, rid);
        break;
      case 6:
        config = getRandomRewardConfig();
        break;
      default:
        config = getRewardConfig(sourceId);
        break;
    }
    return config;
  }

  /**
   * Builds a source-6 reward only on every fifth call. With a stored count of 4, this call
   * computes 5, resets the count to 0 and returns a config (or null if getRewardConfig rejects
   * it). On any other call it stores the new count and returns null.
   */
  private RedPacketRewardConfig getRandomRewardConfig() {
    int count = GameDataService.getCombineCount() + 1;
    RedPacketRewardConfig config = null;
    if (count >= 5) {
      GameDataService.setCombineCount(0);
      config = getRewardConfig(6);
    } else {
      GameDataService.setCombineCount(count);
    }
    return config;
  }

  /**
   * Nothing is sent back when the config is not loaded. Every other outcome reaches the game
   * through sendGetRewardCallback.
   */
  public void getRedPacketReward(final String configId, final boolean playvideo){
    if(!isConfigDataReady()) return;
    final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
    if(rewardConfig == null){
      sendGetRewardCallback(-1, "未找到对应的红包配置", configId);
      return;
    }

    // This event is logged before the duplicate check, so a repeated request still logs it.
    onRewardEvent(rewardConfig, "REWARD_START", playvideo);

    // A claim already in progress for this id is ignored until its callback clears the id.
    if(rewardsInProgress.contains(configId)) return;
    rewardsInProgress.add(configId);

    if(playvideo) {
      AdData adData = new AdData();
      adData.setId(rewardConfig.sourceId + "");
      adData.setSource(Constant.getAdSourceId(rewardConfig.sourceId));
      adData.setType("reward_video");

      XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
        @Override
        public void onAdOver() {
          int amount = rewardConfig.value;
          // When the video finishes, types 3 and 1 pay videovalue and all other types pay the
          // plain value.
          if((rewardConfig.type == 3 || rewardConfig.type == 1) && playvideo){
            amount = rewardConfig.videovalue;
          }
          reward(rewardConfig, true, amount );
        }

        @Override
        public void onAdPlay() {

        }

        @Override
        public void onAdError() {
          // A failed video ends the claim with code -2, which also frees the id so it can be tried
          // again.
          sendGetRewardCallback(-2, "视频播放失败，请稍后重试", configId);
        }
      });

    }else{
      reward(rewardConfig, false, rewardConfig.value);
    }

  }

  /**
   * Removes the offered reward so it can no longer be claimed, then may show a full-screen video
   * depending on the entry's fullScreen mode.
   */
  public void onRedPacketClosed(String configId){
    if(!isConfigDataReady()) return;
    RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
    if(rewardConfig == null) return;
    rewardConfigMap.remove(configId);
    RedPacketItem item = getRedPacketItemById(rewardConfig.sourceId);
    if(item == null) return;
    // Mode 1 shows the video on every fullScreenparams-th close. With 3, the first two closes
    // store counts 1 and 2, and the third shows it and clears the count.
    if(item.fullScreen == 1){
      int count = GameDataService.getRedPacketCloseCount(item.id) + 1;
      if(count >= item.fullScreenparams){
        playCloseFullVideo(rewardConfig.sourceId);
        GameDataService.clearRedPacketCloseCount(item.id);
      }else{
        GameDataService.setRedPacketCloseCount(item.id, count);
      }
    }else if(item.fullScreen == 2){
      // Mode 2 works as a percentage. nextInt(100) yields 0..99, so a fullScreenparams of 30 shows
      // the video about 30% of the time, 100 or more always shows it, and 0 or less never does.
      int rand = new Random().nextInt(100);
      if(item.fullScreenparams > rand ){
        playCloseFullVideo(rewardConfig.sourceId);
      }
    }
  }

  /**
   * Shows a full-screen video for the source and logs a FullAD event. Both the ad callbacks and
   * any event error are ignored.
   */
  private void playCloseFullVideo(int sourceId){
    AdData adData = new AdData();
    adData.setId(sourceId+ "");
    adData.setSource(Constant.getAdSourceId(sourceId));
    adData.setType("full_video");
    XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
      @Override
      public void onAdOver() {

      }

      @Override
      public void onAdPlay() {

      }

      @Override
      public void onAdError() {

      }
    });
    try{
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("source", sourceId + "");
      UnityNative.OnEventString("FullAD", jsonObject.toString());
    }catch (Exception ignored){

    }
  }

  /**
   * Only a successful post removes the cached config and credits GameDataService. It also tells
   * the sign or task service which item was collected.
   */
  private void reward(final RedPacketRewardConfig rewardConfig, boolean playedVideo , final int amount){
    try{
      int type = Constant.getServerTaskId(rewardConfig.sourceId, playedVideo);

      Map<String, Object> params = new HashMap<>();
      // The amount sent is the running total, not the increment: a current amount of 500 plus a
      // reward of 20 sends 520.
      params.put("amount", ServiceManager.getService(GameDataService.class).getAmount() + amount + "");
      params.put("type", type);
      // The double flag is sent only for types that carry a video value. minsId is sent with
      // online rewards, taskId with task and achievement rewards, and index only with achievement
      // rewards.
      if(rewardConfig.type == 3 ||  rewardConfig.type == 1 ){
        params.put("double", playedVideo);
      }
      if(rewardConfig.sourceId == 4){
        params.put("minsId", rewardConfig.rid);
      }else if(rewardConfig.sourceId == 1 || rewardConfig.sourceId == 5){
        params.put("taskId", rewardConfig.rid);
      }
      if(rewardConfig.sourceId == 5){
        params.put("index", rewardConfig.index);
      }
      postRequest("red/beans", params, new RequestHandler<BaseRespBean>() {
        @Override
        public void onPostRequestSuccess(String requestName, BaseRespBean bean, String extra) {
          rewardConfigMap.remove(rewardConfig.configId);
          ServiceManager.getService(GameDataService.class).onReward(rewardConfig.sourceId, amount);
          if(rewardConfig.sourceId == 3){
            ServiceManager.getService(SignService.class).onSignSuccess();
          }else if(rewardConfig.sourceId == 4){
            ServiceManager.getService(SignService.class).onOnlineGetSuccess();
          }else if(rewardConfig.sourceId == 1){
            ServiceManager.getService(TaskNewService.class).onTaskRewardGot(rewardConfig.rid);
          }else if(rewardConfig.sourceId == 5){
            ServiceManager.getService(TaskAchivementService.class).onTaskRewardGot(rewardConfig.rid, rewardConfig.index);
          }
          sendGetRewardCallback(0, "领取成功", rewardConfig.configId);
          onRewardEvent(rewardConfig,"REWARD_OVER", playedVideo);
        }

        @Override
        public void onPostRequestFail(String requestName, int code, String msg) {
          // A request failure passes its own code through, while a server error always reports -1.
          sendGetRewardCallback(code, msg, rewardConfig.configId);
        }

        @Override
        public void onPostRequestServerError(String requestName, String bizCode, String msg) {
          sendGetRewardCallback(-1, msg, rewardConfig.configId);
        }
      });

    }catch (Exception e){
      XSSDKDebug.onError("ERROR_RedPacketService_reward", e);
    }
  }

  /**
   * Clears the in-progress flag first, so after any outcome this id can be claimed again. It then
   * sends the code, msg and configId as redpacket_got JSON.
   */
  private void sendGetRewardCallback(int code,String msg, String configId){
    try {
      rewardsInProgress.remove(configId);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("code", code);
      jsonObject.put("msg", msg);
      jsonObject.put("configId", configId);
      BridgeHelper.getBridge().XSSdkCallback("redpacket_got", jsonObject.toString());
    }catch (Exception ignored){

    }

  }



  /**
   * Callers check this before reading config.data, because config or its nested fields may still
   * be null.
   */
  private boolean isConfigDataReady(){
    return config != null && config.data != null && config.data.baseTvConfig != null;
  }

  /**
   * Logs the configId, the source and a 0/1 video flag, all as strings. JSON errors are swallowed
   * so that logging never interrupts a claim.
   */
  private void onRewardEvent(RedPacketRewardConfig config, String eventName, boolean playVideo){
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cfgId", config.configId + "");
      jsonObject.put("source", config.sourceId + "");
      jsonObject.put("video", (playVideo?1:0) + "");
      UnityNative.OnEventString(eventName, jsonObject.toString());
    }catch (Exception ignored){

    }
  }


}
