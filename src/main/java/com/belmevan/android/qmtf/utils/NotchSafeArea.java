/*
 * Measures the height of a notch at the top of the screen and, when none is found, switches the
 * activity window to fullscreen. initSafeArea stores the activity and picks a path by API level:
 * from Android P it reads the system display cutout once the decor view is attached, and below P
 * it probes device-specific APIs and properties, mostly by reflection, in a fixed order. Both
 * paths store the result in _topHeight, which getNotchHeight returns, and finish with lastSet.
 * Callers share a lazily created instance.
 */
package com.belmevan.android.qmtf.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchSafeArea {
    public static String Tag ="NotchSafeArea";
    public static final int VIVO_NOTCH = 0x00000020; //是否有刘海
    public static final int VIVO_FILLET = 0x00000008; //是否有圆角

    private static NotchSafeArea  mInstance = null;
    /**
     * Created on the first getInstance call; the public constructor can still make separate
     * instances, each with its own height.
     */
    public static NotchSafeArea getInstance() {
        if (mInstance == null)
            mInstance = new NotchSafeArea();
        return mInstance;
    }

    private Activity baseActivity;
    /**
     * 0 means no notch found or not yet measured, which lastSet treats as no notch.
     */
    private int _topHeight = 0;
    public NotchSafeArea()
    {
    }
    public void initSafeArea(Activity appActivity){
        baseActivity = appActivity;
        // On P and later the height is filled in later on the UI thread, so getNotchHeight called
        // right after this can still return 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getHighNotchParams();
        } else {
            //针对低于P版本处理刘海
            getLowNotchParams(appActivity);
        }
    }
    public int getNotchHeight()
    {
        return _topHeight;
    }
    /**
     * get low version notch params
     */
    public void getLowNotchParams(Context context) {
        Log.d(Tag,"getLowNotchParams");
        // Probes run in order hasNotchInHuawei, hasNotchInOppo, hasNotchInVivo, then the
        // ro.miui.notch property, and the first match sets the height; the Oppo and Vivo branches
        // use the status bar height as the notch height.
        if(hasNotchInHuawei(context)) {
            _topHeight = getNotchSizeAtHuawei(context);
            Log.d(Tag,"getLowNotchParams Huawei _topHeight:"+ _topHeight);

        }else if(hasNotchInOppo(context)) {
            _topHeight = getStatusBarHeight(context);
            Log.d(Tag,"getLowNotchParams Oppo _topHeight:"+ _topHeight);
        }else if(hasNotchInVivo(context)){
            _topHeight = getStatusBarHeight(context);
            Log.d(Tag,"getLowNotchParams Vivo _topHeight:"+ _topHeight);
        }else if(getInt("ro.miui.notch",context) == 1) {
            // Prefers the system notch_height dimension and falls back to status_bar_height; if
            // neither resource exists the height stays as it was.
            int resourceId =context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                _topHeight = context.getResources().getDimensionPixelSize(resourceId);
                Log.d(Tag,"getLowNotchParams miui _topHeight:"+ _topHeight);
            }else{
                int statusBarHeightResourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
                if (statusBarHeightResourceId > 0) {
                    _topHeight = context.getResources().getDimensionPixelSize(statusBarHeightResourceId);
                    Log.d(Tag,"getLowNotchParams miui statusBar _topHeight:"+ _topHeight);
                }
            }
        }
        // Reached on every low-version path, so a device matching no probe keeps height 0 and goes
        // fullscreen.
        lastSet(_topHeight > 0);
    }
    /**
     * 判断厂商是否是小米
     *
     * @return
     */
    public static  boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 获取小米刘海信息
     *
     * @param key
     * @param context
     *            0 表示无刘海 1 表示有刘海
     * @return
     */
    public static int getInt(String key, Context context) {
        // Returns 0 without reflection unless the manufacturer is exactly "Xiaomi", so the
        // ro.miui.notch branch fires only there.
        if (!isXiaomi()) {
            return 0;
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            // SystemProperties.getInt(key, 0) is called by reflection; being static, the receiver
            // passed to invoke is ignored, and 0 is returned when the key is unset.
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = 0;
            return (Integer) getInt.invoke(SystemProperties, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Each caught reflection failure ends here, giving the same 0 as a device without a notch.
        return 0;
    }

    /**
     * is huawei notch screen
     *
     * @param context
     * @return
     */
    public static boolean hasNotchInHuawei(Context context) {
        boolean hasNotch = false;
        // Any failure, including the class being absent on the device, leaves hasNotch false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(hasNotchInScreen != null) {
                hasNotch = (boolean)hasNotchInScreen.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    /**
     * get huawei notch height
     *
     * @param context
     * @return
     */
    public static int getNotchSizeAtHuawei(Context context) {
        // A zero pair by default, so the finally block returns 0 when the lookup fails; on success
        // the second element of the returned array is taken as the height.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret =(int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(Tag, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(Tag, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(Tag, "getNotchSize Exception");
        } finally {
            return ret[1];
        }
    }

    /**
     * Oppo 刘海检测
     *
     * @param context
     * @return
     */
    public static boolean hasNotchInOppo(Context context) {
        // A plain system feature query, no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int statusBarHeightResourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // Returns 0 when the system status_bar_height dimension is missing, otherwise its size in
        // pixels.
        if (statusBarHeightResourceId > 0) {
            result = context.getResources().getDimensionPixelSize(statusBarHeightResourceId);
        }
        return result;
    }

    /**
     * vivo 获取是否刘海
     * `android.util.FtFeature.isFeatureSupport` 静态方法
     *
     * @param context
     * @return
     */
    public static boolean hasNotchInVivo(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            // Looks for isFeatureSupport by name, ignoring case, and calls the first match
            // statically with VIVO_NOTCH; any exception leaves the answer false.
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i ++) {
                    Method method = methods[i];
                    if(method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        hasNotch = (boolean) method.invoke(ftFeature , VIVO_NOTCH);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    //Android P 获取刘海高度
    @TargetApi(Build.VERSION_CODES.P)
    public void getHighNotchParams() {
        final View decorView = baseActivity.getWindow().getDecorView();
        // Posting defers the read until the decor view is attached, since getRootWindowInsets
        // gives null before that.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                // A null cutout leaves _topHeight unchanged, 0 on a first run, so lastSet then
                // makes the window fullscreen.
                if (cutout != null) {
                    _topHeight = cutout.getSafeInsetTop();
                }
                Log.d(Tag,"getHighNotchParams _topHeight:"+ _topHeight);
                lastSet(_topHeight > 0);
            }
        });
    }
    /**
     * Only a false argument changes anything: it sets FLAG_FULLSCREEN on the stored activity's
     * window, so initSafeArea must have stored the activity first; a notched screen keeps its
     * current flags.
     */
    public void lastSet(boolean hasNotchScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!hasNotchScreen) {
                baseActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (!hasNotchScreen) {
                baseActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

}
