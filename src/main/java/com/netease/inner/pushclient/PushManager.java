/*
 * Singleton that stores each channel's registration id in the push client's shared preferences.
 */
package com.netease.inner.pushclient;

import android.content.Context;

import com.netease.push.utils.PushSetting;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the registration id that a channel's push service gave this device. */
    public void setRegistrationID(Context context, String channel, String id) {
        // The key is "regid_" plus the channel, so channel "flyme" with id "flyme-42" is stored
        // under "regid_flyme".
        context.getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("regid_" + channel, id).apply();
    }
}
