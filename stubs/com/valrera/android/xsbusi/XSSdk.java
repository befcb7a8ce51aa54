package com.valrera.android.xsbusi;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the sign-in and event SDK: the login code is made from the account that is bound,
 * and the account and each event are written to standard output.
 */
public class XSSdk {

    public static String bindUserInfo(String args) {
        String code = UUID.nameUUIDFromBytes(args.getBytes(StandardCharsets.UTF_8)).toString();
        System.out.println("[sign-in] " + args + " -> " + code);
        return code;
    }

    public static void onEvent(String eventId, String jsonData) {
        System.out.println("[event] " + eventId + " " + jsonData);
    }
}
