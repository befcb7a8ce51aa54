/*
 * Keeps player counters in the xsbusi_game_data preferences and reads them from storage on each
 * call, with no copy held here. onReward raises the balance, today's total and today's per-source
 * total in one edit; onWithdraw lowers the balance. Daily totals sit under date-suffixed keys, so
 * on a new day they read 0 without any reset.
 */
package com.valrera.android.xsbusi.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The player's data kept on the device: the bean balance, today's gains, and the counts of
 * combines and of red packets closed.
 */
public class GameDataService {
    private static final String KEY_AMOUNT = "amount";

    public int getAmount() {
        return data().getInt(KEY_AMOUNT, 0);
    }

    /**
     * For example, with a balance of 100 and 50 beans from source 2, the balance becomes 150 and
     * both gain_<date> and gain_2_<date> grow by 50; all three are read before the single apply.
     */
    public void onReward(int sourceId, int amount) {
        data().edit()
            .putInt(KEY_AMOUNT, getAmount() + amount)
            .putInt(todayKey("gain"), getTodayGain() + amount)
            .putInt(todayKey("gain_" + sourceId), getTodayGain(sourceId) + amount)
            .apply();
    }

    /**
     * There is no floor at zero, so taking more than the balance stores a negative amount.
     */
    public void onWithdraw(int beans) {
        data().edit().putInt(KEY_AMOUNT, getAmount() - beans).apply();
    }

    public static int getTodayGain() {
        return data().getInt(todayKey("gain"), 0);
    }

    public static int getTodayGain(int id) {
        return data().getInt(todayKey("gain_" + id), 0);
    }

    public static int getCombineCount() {
        return data().getInt("combine", 0);
    }

    public static void setCombineCount(int count) {
        data().edit().putInt("combine", count).apply();
    }

    public static int getRedPacketCloseCount(int id) {
        return data().getInt("close_" + id, 0);
    }

    public static void setRedPacketCloseCount(int id, int count) {
        data().edit().putInt("close_" + id, count).apply();
    }

    public static void clearRedPacketCloseCount(int id) {
        data().edit().remove("close_" + id).apply();
    }

    /**
     * A key of today's only, so that a new day starts from nothing.
     */
    private static String todayKey(String name) {
        // Uses yyyyMMdd in the default time zone, so gain_2 becomes gain_2_ followed by the eight
        // date digits, and the key changes at local midnight.
        return name + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferences data() {
        return XSBusi.context.getSharedPreferences("xsbusi_game_data", Context.MODE_PRIVATE);
    }
}
