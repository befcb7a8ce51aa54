/*
 * Drives red packet offers, claims, closes, countdowns and daily limits through JSNativeCommon
 * against the server started by GameTestBase. Answers are read from the scripts and callbacks
 * written out, and the expected numbers come from that server's configs. An offer carries a
 * configId that a claim or a close sends back.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belmevan.android.qmtf.common.JSNativeCommon;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class RedPacketTest extends GameTestBase {

    /**
     * The source is sent under the key soureId; a null result means nothing is offered.
     */
    private JSONObject offer(int source, int id) {
        JSNativeCommon.getRedPacketRewardConfig("{\"id\":" + id + ",\"soureId\":" + source + "}");
        return JSON.parseObject(lastScript("getRedPacketRewardConfig"));
    }

    private JSONObject achievementOffer(int id, int index) {
        JSNativeCommon.getAchiveRewardConfig("{\"id\":" + id + ",\"index\":" + index + "}");
        return JSON.parseObject(lastScript("getAchiveRewardConfig"));
    }

    /**
     * callback counts calls per action, so each claim reads the next redpacket_got rather than an
     * earlier one.
     */
    private JSONObject claim(JSONObject offer, boolean video) throws Exception {
        JSNativeCommon.getRedPacketReward("{\"configId\":\"" + offer.getString("configId") + "\",\"playvideo\":" + video + "}");
        return callback("redpacket_got");
    }

    private void close(JSONObject offer) {
        JSNativeCommon.onRedPacketClosed(offer.getString("configId"));
    }

    private int balance() {
        JSNativeCommon.getBeansAmount("");
        return Integer.parseInt(lastScript("getBeansAmount"));
    }

    private void fetchSignAndTasks() throws Exception {
        // Sign, new-task and achievement configs arrive separately after start-up; "null" and {}
        // mean not yet.
        waitFor(() -> !XSBusiSdk.getSignConfig().equals("null") && XSBusiSdk.getNewTaskConfig().length() > 2
            && !XSBusiSdk.getAchiveTaskConfig().equals("null"));
    }

    @Test
    public void offerForEachSource() throws Exception {
        fetchSignAndTasks();
        JSONObject task = offer(1, 2);
        // Task 2 of source 1 pays 400, or 800 with a video.
        assertEquals(400, task.getIntValue("value"));
        assertEquals(800, task.getIntValue("videovalue"));
        assertEquals(2, task.getIntValue("rid"));
        int airdrop = offer(2, 0).getIntValue("value");
        // The airdrop value is drawn, so only its range of 100 to 199 is checked.
        assertTrue(airdrop >= 100 && airdrop < 200);
        JSONObject sign = offer(3, 0);
        assertEquals(100, sign.getIntValue("value"));
        assertEquals(300, sign.getIntValue("videovalue"));
        assertFalse(sign.getBooleanValue("closeable"));
        // Nothing is offered at zero minutes online; moving the looper's clock one minute makes
        // source 4 offer 50.
        assertNull(offer(4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        JSONObject online = offer(4, 0);
        assertEquals(50, online.getIntValue("value"));
        assertEquals(41, online.getIntValue("rid"));
        assertEquals(100, offer(5, 1).getIntValue("value"));
        // Combines 1 to 4 offer nothing, the fifth offers 50, and the next call offers nothing
        // again.
        for (int combine = 1; combine < 5; combine++) assertNull(offer(6, 0));
        assertEquals(50, offer(6, 0).getIntValue("value"));
        assertNull(offer(6, 0));
        int cd = offer(8, 0).getIntValue("value");
        assertTrue(cd >= 30 && cd < 60);
    }

    @Test
    public void achievementRewardOffer() throws Exception {
        fetchSignAndTasks();
        JSONObject offer = achievementOffer(2, 1);
        // Achievement 2 at index 1 pays 450, or 900 with a video, under source 5; index 2 has no
        // reward.
        assertEquals(450, offer.getIntValue("value"));
        assertEquals(900, offer.getIntValue("videovalue"));
        assertEquals(5, offer.getIntValue("sourceId"));
        assertEquals(1, offer.getIntValue("index"));
        assertNull(achievementOffer(2, 2));
    }

    @Test
    public void claimWithoutVideoPaysTheValue() throws Exception {
        JSONObject offer = offer(2, 0);
        JSONObject got = claim(offer, false);
        assertEquals(0, got.getIntValue("code"));
        assertEquals(offer.getString("configId"), got.getString("configId"));
        assertEquals(offer.getIntValue("value"), balance());
        // 20 is Constant.getServerTaskId(2, false): source 2 × 10, plus 0 for no video.
        assertTrue(written().contains("\"type\":20"));
        assertFalse(written().contains("[ad] video"));
    }

    @Test
    public void claimsWithAVideoDoubleAndEachMarksWhatWasClaimed() throws Exception {
        fetchSignAndTasks();
        // One minute online makes the source 4 offer available below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, claim(offer(3, 0), true).getIntValue("code"));
        assertTrue(written().contains("[ad] video reward_video id=3"));
        // Signing with a video pays the videovalue of 300, not the value of 100.
        assertEquals(300, balance());
        // 31 is 3 × 10 + 1, for a sign claim made with a video.
        assertTrue(written().contains("\"type\":31"));
        claim(offer(4, 0), false);
        claim(offer(1, 1), false);
        claim(achievementOffer(1, 0), false);
        // 300 for the sign with video, 50 online, 200 for task 1 of source 1, and 100 for
        // achievement 1 at index 0.
        assertEquals(300 + 50 + 200 + 100, balance());
        JSONObject sign = JSON.parseObject(XSBusiSdk.getSignConfig());
        assertTrue(sign.getBooleanValue("signEd"));
        // mins is 1, from the minute moved on above.
        assertEquals(1, sign.getIntValue("mins"));
        assertTrue(JSON.parseObject(XSBusiSdk.getNewTaskConfig()).getJSONArray("gameTaskList").getJSONObject(0).getBooleanValue("draw"));
        assertTrue(JSON.parseArray(XSBusiSdk.getAchiveTaskConfig()).getJSONObject(0).getJSONArray("cjAwards").getJSONObject(0).getBooleanValue("draw"));
        // Once signed, source 3 offers nothing more.
        assertNull(offer(3, 0));
    }

    @Test
    public void unknownConfigIdIsRefused() throws Exception {
        JSNativeCommon.getRedPacketReward("{\"configId\":\"none\",\"playvideo\":false}");
        JSONObject got = callback("redpacket_got");
        // An unknown configId answers code -1 and echoes the id.
        assertEquals(-1, got.getIntValue("code"));
        assertEquals("none", got.getString("configId"));
    }

    @Test
    public void closesCountTowardsAFullScreenVideo() {
        close(offer(2, 0));
        // Item 2 plays a full-screen video on the second close only; the third close adds none.
        assertEquals(0, count("full_video id=2"));
        close(offer(2, 0));
        assertEquals(1, count("full_video id=2"));
        close(offer(2, 0));
        assertEquals(1, count("full_video id=2"));
        // With fullScreenparams at 100, one close of item 8 plays a video; after it is set to 0,
        // the next close plays none.
        ServiceManager.getService(RedPacketService.class).getRedPacketItemById(8).fullScreenparams = 100;
        close(offer(8, 0));
        assertEquals(1, count("full_video id=8"));
        ServiceManager.getService(RedPacketService.class).getRedPacketItemById(8).fullScreenparams = 0;
        close(offer(8, 0));
        assertEquals(1, count("full_video id=8"));
    }

    @Test
    public void countdowns() {
        JSNativeCommon.getAirdropRewardCD("");
        assertEquals("60", lastScript("getAirdropRewardCD"));
        // The airdrop countdown arrives as a script, while getCDRewardCD returns its text
        // directly.
        assertEquals("120", JSNativeCommon.getCDRewardCD(""));
        // Before the first answer from the server there is no config: no countdown ends, nothing is offered.
        ServiceManager.getService(RedPacketService.class).config = null;
        JSNativeCommon.getAirdropRewardCD("");
        // Integer.MAX_VALUE stands for a countdown that never ends.
        assertEquals("" + Integer.MAX_VALUE, lastScript("getAirdropRewardCD"));
        assertEquals("" + Integer.MAX_VALUE, JSNativeCommon.getCDRewardCD(""));
        assertNull(offer(2, 0));
    }

    @Test
    public void levelReward() throws Exception {
        JSNativeCommon.getGameLevelRewardConfig("{\"level\":5}");
        JSONObject reward = callback("level_reward");
        // Level 5 pays 60, or 120 with a video, under source 7; the level is then reported to the
        // server as gateNumber.
        assertEquals(7, reward.getIntValue("sourceId"));
        assertEquals(60, reward.getIntValue("value"));
        assertEquals(120, reward.getIntValue("videovalue"));
        waitFor(() -> written().contains("\"gateNumber\":5"));
        JSNativeCommon.getGameLevelRewardConfig("{\"level\":3}");
        // Level 3 answers with a null payload.
        assertNull(callback("level_reward"));
    }

    @Test
    public void dailyLimitsGiveTheExcess() {
        ServiceManager.getService(GameDataService.class).onReward(2, 5000);
        // After 5000 gained today from source 2, an airdrop pays only the excess of 10 instead of
        // a draw of 100 to 199.
        assertEquals(10, offer(2, 0).getIntValue("value"));
        // Source 2's gains leave source 8's draw of 30 to 59 in place.
        assertTrue(offer(8, 0).getIntValue("value") >= 30);
        ServiceManager.getService(GameDataService.class).onReward(6, 15000);
        // After 15000 more from source 6, 20000 in all today, source 8 pays 5.
        assertEquals(5, offer(8, 0).getIntValue("value"));
    }

    @Test
    public void minMaxDrawStaysInRange() {
        Set<Integer> values = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            int value = offer(2, 0).getIntValue("value");
            assertTrue(value >= 100 && value < 200);
            values.add(value);
        }
        // With 100 possible values, 40 draws all alike would be very unlikely, so at least two
        // must differ.
        assertTrue(values.size() > 1);
    }
}
