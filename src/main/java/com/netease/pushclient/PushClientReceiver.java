/*
 * Base broadcast receiver that the app subclasses to get push events. onReceive dispatches by
 * action: device ids and tokens go to the abstract handlers, and message intents are parsed from
 * their "message" JSON extra and passed to onReceiveNotifyMessage. That method reads the static
 * flags in PushManagerImpl, set through PushManager, to decide whether and how to post. It holds
 * messages back while an activity is in front, drops a reqid shown before, and posts with the
 * sound and vibration settings.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.g0.gamecenter.R;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;

import static com.netease.inner.pushclient.PushClientReceiver.ACTION_MESSAGE;
import static com.netease.inner.pushclient.PushClientReceiver.ACTION_NEW_ID;
import static com.netease.inner.pushclient.PushClientReceiver.ACTION_NEW_TOKEN;

/**
 * Receives what the push client broadcasts to the app's own package: a channel's new device id, the
 * push token, and messages, which it shows as notifications unless a subclass does otherwise.
 */
public abstract class PushClientReceiver extends BroadcastReceiver {

    private static final String TAG = "NGPush_PushClientReceiver";
    /**
     * Created on first use on API 26 and later. Android fixes most channel settings once it
     * exists, so changing the sound or vibrate flags later doesn't reach it.
     */
    private static final String DEFAULT_CHANNEL_ID = "system_default_channel";

    /**
     * Instance field, false by default, so it holds only for the receiver object it was set on.
     */
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushLog.i(TAG, "onReceive " + action);
        // Any other action, ACTION_CHANNEL_NOTI_CLICK included, gets only the log line above.
        if (ACTION_NEW_ID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onGetNewToken(context, intent.getStringExtra("token"));
        } else if (ACTION_MESSAGE.equals(action)) {
            // A missing extra or bad JSON is caught and logged, so that message is dropped without
            // leaving onReceive by an exception.
            try {
                onReceiveNotifyMessage(context, NotifyMessageImpl.readFromJsonString(intent.getStringExtra("message")));
            } catch (Exception e) {
                PushLog.e(TAG, "read message error:" + e);
            }
        }
    }

    public abstract void onGetNewDevId(Context context, String devId);

    public abstract void onGetNewToken(Context context, String token);

    /** Shows messages even while an activity of the app is in front. */
    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        // activitiesInFront is started minus stopped activities, so any value above 0 means the
        // app is visible. It stays 0 if applicationLifeListen was never called, and then every
        // message passes this check.
        if (PushManagerImpl.activitiesInFront > 0 && !forceShowMsgOnFront) {
            PushLog.i(TAG, "app in front, message not shown");
            return;
        }
        String reqId = notifyMessage.getReqid();
        // Each shown reqid leaves a lasting "shown_" flag, written before the notification is
        // posted. A message with an empty reqid is never deduplicated. The foreground check runs
        // first, so a message held back there is not marked and can be shown if it arrives again.
        if (PushManagerImpl.repeatProtectEnabled && !TextUtils.isEmpty(reqId)) {
            SharedPreferences sp = context.getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE);
            if (sp.getBoolean("shown_" + reqId, false)) {
                PushLog.i(TAG, "reqid " + reqId + " shown before");
                return;
            }
            sp.edit().putBoolean("shown_" + reqId, true).apply();
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                        context.getString(R.string.system_default_channel), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(PushManagerImpl.vibrateEnabled);
                // On API 26 and later the channel's sound is what counts, so removing it is what
                // silences these notifications there.
                if (!PushManagerImpl.soundEnabled) {
                    channel.setSound(null, null);
                }
                nm.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setDefaults builds a bit mask from the flags: with sound on and vibrate off it is
        // DEFAULT_SOUND | 0, which is just DEFAULT_SOUND.
        builder.setSmallIcon(notifyMessage.getIcon())
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getMsg())
                .setAutoCancel(true)
                .setDefaults((PushManagerImpl.soundEnabled ? Notification.DEFAULT_SOUND : 0)
                        | (PushManagerImpl.vibrateEnabled ? Notification.DEFAULT_VIBRATE : 0));
        // A tap opens the app's launcher activity; with no launcher entry the notification gets no
        // content intent. The notify id is also the request code, so different ids keep separate
        // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the one for a repeated id.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notifyMessage.getNotifyid(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting again with the same notify id replaces the earlier notification rather than
        // adding another.
        nm.notify(notifyMessage.getNotifyid(), builder.build());
    }
}
