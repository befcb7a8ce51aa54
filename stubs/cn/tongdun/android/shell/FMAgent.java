package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Replacement for the device-risk SDK: once started for an application, its black box is a token
 * made from the device's own data; before that it is empty.
 */
public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    private static Context started;
    private static String environment;

    public static void init(Context context, String env) {
        started = context.getApplicationContext();
        environment = env;
    }

    public static String onEvent(Context context) {
        if (started == null || started != context.getApplicationContext()) {
            return "";
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
            + "|" + Build.FINGERPRINT + "|" + context.getPackageName() + "|" + environment;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
