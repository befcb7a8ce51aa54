package com.belmevan.android.qmtf;

import android.os.Bundle;

import com.belmevan.android.qmtf.common.JSNativeCommon;
import com.belmevan.android.qmtf.utils.NotchSafeArea;
import com.valrera.android.xsbusi.XSBusi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: starts the business SDK, then the JavaScript bridge and the notch
 * handling.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XSBusi.init runs first because it sets the context that every service reads its stored
        // data through, so it must come before anything that may reach a service.
        XSBusi.init(this);
        JSNativeCommon.init(this);
        NotchSafeArea.getInstance().initSafeArea(this);
    }
}
