/*
 * Name of the push client's shared preferences and a lookup of an installed package's version
 * code.
 */
package com.netease.push.utils;

import android.content.Context;

public class PushSetting {

    /** The push client's preferences: the push token and each channel's registration id. */
    public static final String PREFS_NAME = "ngpush_setting";

    /** The version code of the installed package, or 0 when it can't be read. */
    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            PushLog.e("PushSetting", "getVerCode " + packageName + ": " + e);
            return 0;
        }
    }
}
