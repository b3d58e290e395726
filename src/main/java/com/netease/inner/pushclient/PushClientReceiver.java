/*
 * Action names and intent factories for broadcasts from the channel receivers; callers add the
 * extras and set the target package themselves.
 */
package com.netease.inner.pushclient;

import android.content.Intent;

/**
 * The intents that the channel receivers broadcast to the app's own package, where
 * com.netease.pushclient.PushClientReceiver handles them.
 */
public class PushClientReceiver {

    public static final String ACTION_NEW_ID = "com.netease.inner.pushclient.NEW_ID";
    public static final String ACTION_MESSAGE = "com.netease.inner.pushclient.MESSAGE";
    /**
     * Sent by com.netease.pushclient.PushManager.startService with the extra "token"; no factory
     * here builds it.
     */
    public static final String ACTION_NEW_TOKEN = "com.netease.inner.pushclient.NEW_TOKEN";
    public static final String ACTION_CHANNEL_NOTI_CLICK = "com.netease.inner.pushclient.CHANNEL_NOTI_CLICK";

    /** Carries the channel's registration id as the extra "devid". */
    public static Intent createNewIDIntent() {
        // Returns a bare intent, so the caller must add "devid" and call setPackage, as
        // MessageReceiverTest checks for the package.
        return new Intent(ACTION_NEW_ID);
    }

    /** Carries a NotifyMessageImpl JSON as the extra "message". */
    public static Intent createMessageIntent() {
        return new Intent(ACTION_MESSAGE);
    }

    /** Carries the clicked NotifyMessageImpl JSON as the extra "message". */
    public static Intent createChannelNotiClick() {
        return new Intent(ACTION_CHANNEL_NOTI_CLICK);
    }
}
