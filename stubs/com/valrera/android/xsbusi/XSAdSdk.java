package com.valrera.android.xsbusi;

import com.valrera.android.sdk.bean.AdData;

/**
 * Stand-in for the ad SDK. It plays nothing: it writes what it was asked to show to standard
 * output, and reports a video as played, then over.
 */
public class XSAdSdk {

    public interface VideoRewardCallback {
        void onAdOver();

        void onAdPlay();

        void onAdError();
    }

    public static void showAd(String args) {
        System.out.println("[ad] show " + args);
    }

    public static void showAd(AdData adData, VideoRewardCallback callback) {
        System.out.println("[ad] video " + adData);
        callback.onAdPlay();
        callback.onAdOver();
    }
}
