/*
 * Hands callers the JS bridge as a CallbackApi by returning the CocosJsBridge singleton.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.bridge.js.CocosJsBridge;

public class BridgeHelper {

    public static CallbackApi getBridge() {
        return CocosJsBridge.getInstance();
    }
}
