/*
 * Delivers SDK results to the Cocos JavaScript layer. Each result is built into a
 * window.XSSdkCallback(action, data) call, which the engine's static evalString runs on the GL
 * thread of the registered activity. The Cocos methods are looked up by reflection once, when the
 * lazily created singleton is constructed, using XSBusi.context's class loader, so that context
 * must be set before the first getInstance call. Callbacks reach the game only after
 * setMainGameActivity; the activity is held weakly. Each result is also passed, unescaped, to a
 * callback(String, String) method on the activity when one is declared.
 */
package com.valrera.android.xsbusi.bridge.js;

import android.app.Activity;
import android.util.Log;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class CocosJsBridge implements CallbackApi {

  private static CocosJsBridge callbackApi;
  private Method evalString;
  private Method runOnGLThread;
  private Method testCallback;
  private static WeakReference<Activity> mainGameActivity;
  public static CocosJsBridge getInstance(){
    if(callbackApi == null){
      callbackApi = new CocosJsBridge();
    }
    return callbackApi;
  }

  @Override
  public void setMainGameActivity(Activity activity) {
    mainGameActivity = new WeakReference<>(activity);
  }

  private CocosJsBridge(){
    try {
      // Class.forName with initialize set to false only finds the classes and does not run their
      // static initializers. If a lookup fails, the methods stay null, and the later invoke throws
      // an exception that XSSdkCallback catches and reports as code 3.
      evalString = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", false,
        XSBusi.context.getClassLoader()).getDeclaredMethod("evalString", String.class);
      evalString.setAccessible(true);
      runOnGLThread = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false,
          XSBusi.context.getClassLoader()).getDeclaredMethod("runOnGLThread", Runnable.class);
      runOnGLThread.setAccessible(true);

    } catch (Exception e) {
      Log.w("foox", "CocosJsBridge init error", e );
    }
    // Kept in its own try so that a missing callback method does not discard the two required
    // lookups.
    try {
      testCallback = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false,
       XSBusi.context.getClassLoader()).getDeclaredMethod("callback", String.class, String.class);
      testCallback.setAccessible(true);
    }catch (Exception ignored){

    }
  }

  // Escapes a value for use inside a single-quoted JS string literal
  public static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are escaped first so that the backslashes added for quotes and line breaks are
    // not doubled; for example, it's becomes it\'s. A null value stays null, and String.format
    // then prints it as the text null.
    return value.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
  }

  @Override
  public void XSSdkCallback(String action, String jsonData) {
    // With no activity, or one that has already been collected, the callback is dropped and error
    // 1 is reported.
    if(mainGameActivity == null || mainGameActivity.get() == null){
      XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_1");
      return;
    }
    try {
      runOnGLThread.invoke(mainGameActivity.get(), new Runnable() {
        @Override
        public void run() {
          // This runs later on the GL thread, so its failures are caught here and reported as code
          // 2; the outer catch never sees them.
          try {
            evalString.invoke(null, String.format("window.XSSdkCallback('%s','%s')", escapeJs(action), escapeJs(jsonData)));
          } catch (Exception e) {
            XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_2");
            Log.w("foox", "CocosJsBridge evalString.invoke error", e);
          }
        }
      });

    }
    catch (Exception e) {
      XSSDKDebug.onError("ERROR_CocosJsBridge_XSSdkCallback_3");
      Log.w("foox", "CocosJsBridge XSSdkCallback error", e);
    }
    try {
      // Errors here are ignored, including a callback method that was never found.
      testCallback.invoke(mainGameActivity.get(), action, jsonData);
    }catch (Exception ignored){

    }
  }



}
