package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belmevan.android.qmtf.common.JSNativeCommon;
import com.valrera.android.xsbusi.ServiceManager;

import org.junit.Test;

import java.util.function.Consumer;

public class ServicesTest extends GameTestBase {

    /** The first call answers that there is no config yet and has it fetched, once; a later call answers the server's data. */
    private String fetchedThroughTwoCalls(Consumer<String> call, String script, String none, String action) throws Exception {
        // Two calls come in before any answer, so the count below also checks that a repeated
        // request does not post the action a second time while the first fetch is pending.
        call.accept("");
        call.accept("");
        assertEquals(none, lastScript(script));
        // The call is repeated inside the condition, so each poll asks again until the answer is
        // no longer the empty value.
        waitFor(() -> {
            call.accept("");
            return !none.equals(lastScript(script));
        });
        assertEquals(1, count("[server] " + action + " "));
        return lastScript(script);
    }

    @Test
    public void beansAmount() {
        JSNativeCommon.getBeansAmount("");
        // Before any reward the balance is answered as the string "0".
        assertEquals("0", lastScript("getBeansAmount"));
        // A reward of 150 with first argument 2 raises the answered balance from 0 to 150.
        ServiceManager.getService(GameDataService.class).onReward(2, 150);
        JSNativeCommon.getBeansAmount("");
        assertEquals("150", lastScript("getBeansAmount"));
    }

    @Test
    public void signConfig() throws Exception {
        // Before the fetch the sign config is answered as "null"; the 7 signs and day 1 come from
        // the server's sign.json.
        JSONObject sign = JSON.parseObject(fetchedThroughTwoCalls(JSNativeCommon::getSignConfig, "getSignConfig", "null", "seven/sign"));
        assertEquals(7, sign.getJSONArray("signs").size());
        assertEquals(1, sign.getIntValue("days"));
    }

    @Test
    public void newTaskConfigHoldsTheBalanceAsProgress() throws Exception {
        // The balance is set to 120 before the fetch, and the second task's userCondition comes
        // back as that 120.
        ServiceManager.getService(GameDataService.class).onReward(2, 120);
        // The new-task config is answered as "{}" rather than "null" while it is missing.
        JSONObject tasks = JSON.parseObject(fetchedThroughTwoCalls(JSNativeCommon::getNewTaskConfig, "getNewTaskConfig", "{}", "tasks"));
        assertEquals(2, tasks.getJSONArray("gameTaskList").size());
        assertEquals(120, tasks.getJSONArray("gameTaskList").getJSONObject(1).getIntValue("userCondition"));
        // The escaped quotes inside the description must come through the script unchanged.
        assertEquals("Earn 300 beans, a day's \"wage\"", tasks.getJSONArray("gameTaskList").getJSONObject(0).getString("description"));
    }

    @Test
    public void achiveTaskConfig() throws Exception {
        // The server answers "tasks" with achieve.json only when the type parameter is 4, so this
        // array shows that the service posts type 4.
        String tasks = fetchedThroughTwoCalls(JSNativeCommon::getAchiveTaskConfig, "getAchiveTaskConfig", "null", "tasks");
        assertEquals("450", JSON.parseArray(tasks).getJSONObject(1).getJSONArray("cjAwards").getJSONObject(1).getString("reward"));
    }

    @Test
    public void configFromAnEarlierDayIsExpired() throws Exception {
        // No config call is made first, so getting the service is enough for its config to arrive.
        waitFor(() -> ServiceManager.getService(SignService.class).getGameConfig() != null);
        // Moving the stored timestamp back by exactly one day (86,400,000 ms) dates the config to
        // the day before.
        ServiceManager.getService(SignService.class).config.timeStamp -= 24 * 3600 * 1000L;
        JSNativeCommon.getSignConfig("");
        // An expired config is answered as "null" and, as the next wait shows, is fetched again.
        assertEquals("null", lastScript("getSignConfig"));
        waitFor(() -> ServiceManager.getService(SignService.class).getGameConfig() != null);
    }

    @Test
    public void keptConfigIsReadBackByANewInstance() throws Exception {
        waitFor(() -> ServiceManager.getService(SignService.class).getGameConfig() != null);
        ServiceManager.getService(SignService.class).onSignSuccess();
        clearServices();
        // This answer shows signEd without any wait, so the sign-in state survives clearServices.
        JSNativeCommon.getSignConfig("");
        assertTrue(JSON.parseObject(lastScript("getSignConfig")).getBooleanValue("signEd"));
    }
}
