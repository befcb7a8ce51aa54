package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's activity. There is no GL thread here: a task for it runs on the
 * activity's own thread.
 */
public class Cocos2dxActivity extends Activity {

    /**
     * Cocos queues this task on its GL thread; this stub runs it on the UI thread instead.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
