package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSSdk;

/**
 * Stand-in for the event SDK's native entry: the event goes to the event stand-in.
 */
public class UnityNative {

    public static void OnEventString(String eventId, String jsonData) {
        XSSdk.onEvent(eventId, jsonData);
    }
}
