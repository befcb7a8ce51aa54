/*
 * Contract for an SDK integration that follows its host's lifecycle: init receives a Context,
 * setGLSurfaceView hands over the rendering surface, and the remaining methods carry the Activity
 * callbacks of the same names, so an implementation can react to pause, resume, results and saved
 * state.
 */
package com.belmevan.android.qmtf.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {
    public void init(Context context);
    public void setGLSurfaceView(final GLSurfaceView glSurfaceView);
    public void onDestroy();
    public void onNewIntent(Intent intent);
    public void onActivityResult(int requestCode, final int resultCode, final Intent data);
    public void onPause();
    public void onResume();
    public void onStop();
    public void onStart();
    public void onBackPressed();
    public void onConfigurationChanged(Configuration newConfig);
    public void onRestart();
    public void onSaveInstanceState(Bundle outState);
    public void onRestoreInstanceState(final Bundle savedInstanceState);

}
