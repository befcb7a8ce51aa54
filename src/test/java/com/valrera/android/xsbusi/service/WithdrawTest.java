package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belmevan.android.qmtf.common.JSNativeCommon;
import com.valrera.android.xsbusi.ServiceManager;

import org.junit.Test;

public class WithdrawTest extends GameTestBase {

    private void fetchItems() throws Exception {
        // getWithdrawConfig returns its answer directly and gives "null" until the list is
        // fetched, so the wait calls it again on each poll.
        waitFor(() -> !"null".equals(JSNativeCommon.getWithdrawConfig("")));
    }

    private JSONObject withdrawResult(int id) throws Exception {
        // The id is an int, so joining it straight into the string still gives valid JSON.
        JSNativeCommon.withdraw("{\"id\":" + id + "}");
        return callback("withdraw");
    }

    private int withdraw(int id) throws Exception {
        return withdrawResult(id).getIntValue("code");
    }

    private int clockIn(int id) throws Exception {
        JSNativeCommon.withdrawSign("{\"id\":" + id + "}");
        return callback("withdraw_clockin").getIntValue("code");
    }

    private void earn(int beans) {
        ServiceManager.getService(GameDataService.class).onReward(2, beans);
    }

    private int balance() {
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    @Test
    public void withdrawConfig() throws Exception {
        // The first call finds no list yet and answers "null".
        assertEquals("null", JSNativeCommon.getWithdrawConfig(""));
        fetchItems();
        JSONArray items = JSON.parseArray(JSNativeCommon.getWithdrawConfig(""));
        assertEquals(3, items.size());
        assertEquals("0.05", items.getJSONObject(0).getString("amount"));
        assertEquals(3, items.getJSONObject(2).getIntValue("taskId"));
    }

    @Test
    public void withdrawChecksInTheCodesOrder() throws Exception {
        // Before the list is fetched, every id gives 1001.
        assertEquals(1001, withdraw(1));
        fetchItems();
        // With the list fetched, an id that is not in it (9) gives 1002.
        assertEquals(1002, withdraw(9));
        // Item 3, which has a clock-in task (taskId 3) with no clock-ins made, gives 1004.
        assertEquals(1004, withdraw(3));
        // Item 1 with a zero balance gives 1005.
        assertEquals(1005, withdraw(1));
        earn(600);
        // After 600 beans are earned, item 1 succeeds and leaves a balance of 100, so it cost 500.
        JSONObject done = withdrawResult(1);
        assertEquals(0, done.getIntValue("code"));
        assertTrue(done.getBooleanValue("needShowQQ"));
        assertEquals(100, balance());
        // The same once-only item asked for again gives 1003.
        assertEquals(1003, withdraw(1));
        // Item 2 succeeds while the balance stays at 100.
        assertEquals(0, withdraw(2));
        assertEquals(100, balance());
    }

    @Test
    public void serverCodesAgainstNoAnswer() throws Exception {
        fetchItems();
        earn(1000);
        // Two withdrawals of a once-only item before the first is answered: the server pays one
        // and answers the other that it is drawn.
        JSNativeCommon.withdraw("{\"id\":1}");
        JSNativeCommon.withdraw("{\"id\":1}");
        // The two answers may arrive in either order, so their codes are checked by sum, and the
        // balance of 1000 − 500 = 500 shows that only one was paid.
        JSONObject first = callback("withdraw");
        JSONObject second = callback("withdraw");
        assertEquals(1006, first.getIntValue("code") + second.getIntValue("code"));
        assertTrue(first.getBooleanValue("needShowQQ") && second.getBooleanValue("needShowQQ"));
        assertEquals(500, balance());
        // A withdrawal with its clock-ins done waits for review, and is taken from the balance.
        WithdrawService service = ServiceManager.getService(WithdrawService.class);
        // Setting the local clock-in count of item 3 to 2 lets the request reach the server, which
        // answers it with its review code.
        service.config.data.get(2).userCondition = 2;
        JSONObject waiting = withdrawResult(3);
        assertEquals(1006, waiting.getIntValue("code"));
        assertTrue(waiting.getBooleanValue("needShowQQ"));
        // Item 3 takes 200, so the balance goes from 500 to 300.
        assertEquals(300, balance());
        server.stop();
        JSONObject unanswered = withdrawResult(2);
        // With no server answering, 1006 still comes back, but needShowQQ is false, which sets
        // this case apart from the answered ones.
        assertEquals(1006, unanswered.getIntValue("code"));
        assertFalse(unanswered.getBooleanValue("needShowQQ"));
        // The unanswered withdrawal leaves item 2 not marked as drawn.
        assertFalse(service.config.data.get(1).draw);
    }

    @Test
    public void withdrawSign() throws Exception {
        fetchItems();
        // An id that is not in the list (9) and item 1, which has no clock-in task, are both
        // refused with 2001.
        assertEquals(2001, clockIn(9));
        assertEquals(2001, clockIn(1));
        assertEquals(0, clockIn(3));
        assertTrue(written().contains("[ad] video reward_video id=1001"));
        JSONObject item = JSON.parseArray(JSNativeCommon.getWithdrawConfig("")).getJSONObject(2);
        // The refetched list shows one clock-in counted for today.
        assertEquals(1, item.getIntValue("userCondition"));
        assertTrue(item.getBooleanValue("signEd"));
        // A second clock-in on the same day gives 2001.
        assertEquals(2001, clockIn(3));
        WithdrawService service = ServiceManager.getService(WithdrawService.class);
        service.config.data.get(2).signEd = false;
        service.config.data.get(2).userCondition = 2;
        // Even with the local flag cleared, a count of 2 still makes the clock-in give 2001.
        assertEquals(2001, clockIn(3));
    }
}
