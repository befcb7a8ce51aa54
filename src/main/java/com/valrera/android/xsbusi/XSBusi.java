package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;

import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;

/**
 * The business SDK's start.
 */
public class XSBusi {

    public static Context context;

    /**
     * Must run in the game activity's onCreate, before any other call of the SDK.
     */
    public static void init(Activity activity) {
        // The application context is kept rather than the activity, so this static field does not
        // hold the activity past its life.
        context = activity.getApplicationContext();
        BridgeHelper.getBridge().setMainGameActivity(activity);
        // Made now: online time counts from the start, and a service whose config the game can't
        // play without (isUpdateBlocked) fetches it at once.
        ServiceManager.getService(TimeService.class);
        // Made here, RedPacketService fetches its config at once, before the game asks for an
        // offer.
        ServiceManager.getService(RedPacketService.class);
    }
}
