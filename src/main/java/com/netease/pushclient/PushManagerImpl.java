/*
 * Static state shared inside the package: PushManager writes it and PushClientReceiver reads it
 * when posting; the three flags start on.
 */
package com.netease.pushclient;

import android.content.Context;

/**
 * State of the push client, set through PushManager and read when a message is shown.
 */
public class PushManagerImpl {

    /** The identity this device is subscribed under: its push token. */
    public static String subscriber;

    /**
     * Set by PushManager.init; null until then.
     */
    static Context context;
    static boolean soundEnabled = true;
    static boolean vibrateEnabled = true;
    static boolean repeatProtectEnabled = true;
    /** Activities of the app that are started and not yet stopped. */
    static int activitiesInFront;
}
