/*
 * A base for services that hold a server config of type T. The subclass fixes T as its superclass
 * type argument, and the constructor reads it by reflection to parse the copy kept in
 * SharedPreferences under the subclass's class name. checkConfigUpdate posts getRequestAction with
 * getRequestParams from a worker thread, and the answer is dispatched on the main thread. On
 * success the answer replaces config, is written back, and onUpdateConfigSuccess runs. The
 * updating flag is set by the caller and cleared in the callbacks. XSBusi.context must be set
 * before any subclass is made.
 */
package com.valrera.android.xsbusi.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A service with a config of type T from the game's server, kept on the device between starts.
 */
public abstract class BaseService<T extends BaseRespBean> {
    /**
     * Success means only this exact string; any other non-null code goes to
     * onPostRequestServerError, for example "00" or "1".
     */
    private static final String SUCCESS_CODE = "0";
    /**
     * The manifest's meta-data that holds the server's address; each action is posted to the
     * address followed by the action.
     */
    private static final String SERVER_URL_KEY = "XSBUSI_SERVER_URL";

    /**
     * Null until a kept copy or a first successful answer exists; tests in the same package read
     * it and can reset it.
     */
    protected T config;
    /**
     * Each of the three callbacks clears this flag, so every outcome lets a later
     * checkConfigUpdate run again.
     */
    private boolean updating = false;
    /**
     * Field initialisers run before the constructor body, which relies on this one. This works
     * only for a subclass that names a concrete class directly, as in X extends
     * BaseService<RedPacketConfigV2>.
     */
    @SuppressWarnings("unchecked")
    private final Class<T> configType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    protected BaseService() {
        // Each subclass has its own entry in xsbusi_configs, keyed by its concrete class name.
        String kept = configs().getString(getClass().getName(), null);
        if (kept != null) {
            config = JSON.parseObject(kept, configType);
        }
        // isUpdateBlocked, getRequestAction and getRequestParams are called here, from the base
        // constructor, before the subclass's own fields are initialised, so overrides must not
        // rely on those fields.
        if (isUpdateBlocked()) {
            checkConfigUpdate();
        }
    }

    /**
     * Appended to the meta-data address with no separator added, so the address itself must end as
     * the action needs; the tests use one ending in a slash.
     */
    protected abstract String getRequestAction();

    protected abstract boolean isExpired();

    /**
     * Null is posted as an empty JSON object.
     */
    protected Map<String, Object> getRequestParams() {
        return null;
    }

    /**
     * True where the game can't play without the config: it is fetched as soon as the service is
     * made, at the SDK's start.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    /**
     * Called after a fetched config is stored.
     */
    protected void onUpdateConfigSuccess() {
    }

    /**
     * Fetches the config and stores the answer; a fetch already under way is not repeated.
     */
    protected void checkConfigUpdate() {
        // A second call while a fetch is in flight returns at once; the running fetch's answer
        // serves both calls.
        if (updating) return;
        updating = true;
        // Passes configType to the private overload. Inside this generic class, the anonymous
        // handler's type argument is the variable T, which the public overload would read and
        // could not parse into.
        postRequest(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T bean, String respCode) {
                // The flag is cleared before anything else, so a later call can start a new fetch
                // even if storing or the hook throws.
                updating = false;
                config = bean;
                // The new config is written before onUpdateConfigSuccess, so the hook already sees
                // the stored state.
                restoreConfig();
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                updating = false;
                // Failures are only logged; config keeps its previous value, which may still be
                // null.
                XSSDKDebug.onError("ERROR_CONFIG_" + action + "_" + code + "_" + msg);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                updating = false;
                XSSDKDebug.onError("ERROR_CONFIG_" + action + "_" + code + "_" + msg);
            }
        });
    }

    /**
     * Keeps the current config on the device.
     */
    protected void restoreConfig() {
        configs().edit().putString(getClass().getName(), JSON.toJSONString(config)).apply();
    }

    /**
     * Compares the calendar year and day of year in the default time zone. For example, 23:59 and
     * 00:01 two minutes later count as different days.
     */
    protected boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
            && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Posts the params as JSON to the server's address plus the action, on a background thread;
     * the answer is read into the handler's bean type and handed to the handler on the main
     * thread.
     */
    protected <B extends BaseRespBean> void postRequest(String action, Map<String, Object> params, RequestHandler<B> handler) {
        // Takes B from the handler's first generic interface. The handler must therefore be a
        // class that directly implements RequestHandler with a concrete type, such as new
        // RequestHandler<WithdrawBean>() {...}.
        Type beanType = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        postRequest(action, params, beanType, handler);
    }

    private <B extends BaseRespBean> void postRequest(final String action, final Map<String, Object> params,
                                                      final Type beanType, final RequestHandler<B> handler) {
        // Bound to the main looper whatever thread calls in, so every handler callback runs on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 remains the code whenever no HTTP status was read, for example when the
                // connection fails or the meta-data is missing.
                int status = -1;
                String error;
                B bean = null;
                try {
                    String server = XSBusi.context.getPackageManager().getApplicationInfo(XSBusi.context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + action).openConnection();
                    // 15 s each for connecting and for reading; a silent server ends in
                    // onPostRequestFail.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // Null params are sent as {}, so the body is always a JSON object.
                    out.write(JSON.toJSONString(params == null ? new HashMap<String, Object>() : params).getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Preset so that a non-200 status is reported as, for example, "HTTP 500" with
                    // code 500.
                    error = "HTTP " + status;
                    if (status == HttpURLConnection.HTTP_OK) {
                        // Only a 200 body is parsed; with any other status, bean stays null and
                        // the failure path is taken.
                        bean = JSON.parseObject(read(connection.getInputStream()), beanType);
                        // Reported only when the 200 body gives no bean, or a bean without a code.
                        error = "no answer";
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Status keeps the last value set, so a parse error after a 200 reports code
                    // 200 with the exception's text.
                    error = e.toString();
                }
                final int code = status;
                final String msg = error;
                final B answer = bean;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing code counts as no answer, not as a server error.
                        if (answer == null || answer.code == null) {
                            handler.onPostRequestFail(action, code, msg);
                        } else if (!SUCCESS_CODE.equals(answer.code)) {
                            handler.onPostRequestServerError(action, answer.code, answer.msg);
                        } else {
                            // respCode is always "0" on this path.
                            handler.onPostRequestSuccess(action, answer, answer.code);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads to the end in 4 KB chunks and decodes UTF-8 once at the end, so multi-byte characters
     * split across chunks stay whole.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static SharedPreferences configs() {
        return XSBusi.context.getSharedPreferences("xsbusi_configs", Context.MODE_PRIVATE);
    }
}
