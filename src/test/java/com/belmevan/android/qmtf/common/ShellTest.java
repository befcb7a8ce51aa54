/*
 * Checks the bridge's device-facing calls on a game started by GameTestBase: fullscreen and notch
 * height, keeping the screen on, logging, ads, login binding and events. The checks either poll
 * window flags through the looper or search the text written to standard output after each call.
 */
package com.belmevan.android.qmtf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.belmevan.android.qmtf.utils.NotchSafeArea;
import com.valrera.android.xsbusi.service.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ShellTest extends GameTestBase {

    private boolean windowFlag(int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void startGoesFullscreenWithoutNotch() throws Exception {
        // Fullscreen is polled because it may be applied after start-up; with no cutout, the notch
        // height is 0.
        waitFor(() -> windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(0, JSNativeCommon.getNotchHeight(""));
    }

    @Test
    public void notchHeightIsTheSafeAreaTopInset() throws Exception {
        // A device whose display has an 80 px cutout at the top.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.getInsetsController().getState().setDisplayCutout(
            new DisplayCutout(Insets.of(0, 80, 0, 0), new Rect(100, 0, 200, 80), null, null, null));
        // Drops the root's last insets so the next query reads the cutout set above.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        NotchSafeArea.getInstance().initSafeArea(activity);
        // Initialising again makes the bridge report the cutout's 80 px top inset once the looper
        // has run.
        waitFor(() -> JSNativeCommon.getNotchHeight("") == 80);
    }

    @Test
    public void screenLightOnlyForOne() throws Exception {
        JSNativeCommon.setScreenLight("1");
        waitFor(() -> windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // Only the text 1 keeps the screen on; "true" counts as off, so the flag clears.
        JSNativeCommon.setScreenLight("true");
        waitFor(() -> !windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void notificationCheckIsLogged() {
        JSNativeCommon.isOpenNotification("{\"open\":false}");
        // The tag includes a trailing space and must match exactly.
        assertTrue(ShadowLog.getLogsForTag("JSNativeCommon ").stream().anyMatch(log -> log.msg.equals("{\"open\":false}")));
    }

    @Test
    public void showAd() {
        JSNativeCommon.ShowAd("{\"type\":\"banner\"}");
        assertTrue(written().contains("[ad] show {\"type\":\"banner\"}"));
    }

    @Test
    public void bindUserInfoAnswersTheLoginCode() {
        JSNativeCommon.bindUserInfo("{\"type\":\"wx\"}");
        // Read before the second call, since afterwards lastScript returns the qq answer.
        String wx = lastScript("BindUserInfo");
        JSNativeCommon.bindUserInfo("{\"type\":\"qq\"}");
        assertTrue(wx.length() > 8);
        assertNotEquals(wx, lastScript("BindUserInfo"));
    }

    @Test
    public void onEventIsReported() {
        JSNativeCommon.onEvent("{\"eventId\":\"level_start\",\"jsonData\":{\"level\":3}}");
        assertTrue(written().contains("[event] level_start {\"level\":3}"));
    }
}
