package com.valrera.android.xsbusi.bridge;

import android.app.Activity;

/**
 * Hands the SDK's answers back to the game.
 */
public interface CallbackApi {
    void setMainGameActivity(Activity activity);

    /**
     * action names the answer, such as redpacket_got or level_reward; jsonData is that answer as
     * JSON text.
     */
    void XSSdkCallback(String action, String jsonData);
}
