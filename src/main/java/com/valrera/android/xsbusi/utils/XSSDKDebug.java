/*
 * Logs SDK errors at error level under the XSSDK tag, optionally with a stack trace.
 */
package com.valrera.android.xsbusi.utils;

import android.util.Log;

public class XSSDKDebug {
    private static final String TAG = "XSSDK";

    public static void onError(String error) {
        Log.e(TAG, error);
    }

    public static void onError(String error, Exception e) {
        Log.e(TAG, error, e);
    }
}
