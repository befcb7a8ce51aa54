package com.valrera.android.xsbusi.service;

import android.os.SystemClock;

/**
 * Online time counts from when this service is made, at the SDK's start.
 */
public class TimeService {
    /**
     * elapsedRealtime keeps counting through deep sleep and is unaffected by changes to the wall
     * clock.
     */
    private final long startTime = SystemClock.elapsedRealtime();

    public int getOnlineSeconds() {
        // Whole seconds, rounded down: 1999 ms gives 1.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
