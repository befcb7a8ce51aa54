/*
 * Holds the app's custom permission name strings as constants, one per nested field.
 */
package com.belmevan.android.qmtf;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String bridge="com.belmevan.android.qmtf.andpermission.bridge";

        public static final java.lang.String KW_SDK_BROADCAST="com.belmevan.android.qmtf.permission.KW_SDK_BROADCAST";
    }
}
