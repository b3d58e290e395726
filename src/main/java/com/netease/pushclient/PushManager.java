/*
 * Static entry points of the push client. init keeps the application context in PushManagerImpl,
 * and it must run before startService or createPushChannel, which both read that context.
 * startService loads or makes the device token and announces it by broadcast. The other calls set
 * the flags and the counter that PushClientReceiver reads when it shows a message.
 */
package com.netease.pushclient;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "NGPush_PushManager";

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String errorInfo);
    }

    public static void init(Activity activity, PushManagerCallback callback) {
        // A null activity reports failure and leaves the stored context as it was; callback is
        // dereferenced on both paths, so it must not be null.
        if (activity == null) {
            callback.onInitFailed("activity is null");
            return;
        }
        // Keeping the application context rather than the activity avoids holding the activity
        // after it is destroyed.
        PushManagerImpl.context = activity.getApplicationContext();
        callback.onInitSuccess();
    }

    /**
     * Loads this device's push token, or makes it on the first start and keeps it, then broadcasts
     * it to the app's own package. No push platform assigns tokens here: the token made on the
     * device stands in for one.
     */
    public static void startService() {
        // Null when init hasn't run, and the next line then throws a NullPointerException.
        Context context = PushManagerImpl.context;
        SharedPreferences sp = context.getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // A random UUID without its dashes, 32 hex characters, made once and then reused on
            // every start until the app's data is cleared.
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        // Until this runs in the current process, getToken returns null even when a token is
        // already stored.
        PushManagerImpl.subscriber = token;
        PushLog.i(TAG, "startService token:" + token);

        Intent intent = new Intent(com.netease.inner.pushclient.PushClientReceiver.ACTION_NEW_TOKEN);
        intent.putExtra("token", token);
        // setPackage limits the broadcast to this app, where PushClientReceiver.onReceive passes
        // the token to onGetNewToken.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static String getToken() {
        return PushManagerImpl.subscriber;
    }

    /** Tracks whether an activity of the app is in front, so that messages can be held back then. */
    public static void applicationLifeListen(Application application) {
        // Only start and stop events change the count; the other callbacks are empty. Register
        // once, before any activity starts: a second registration doubles every change, and
        // registering late lets a stop take the count below 0.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                PushManagerImpl.activitiesInFront++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                PushManagerImpl.activitiesInFront--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void enableSound(boolean enable) {
        // Read on every post and when the default channel is first created; after that the
        // channel's own sound setting decides on API 26 and later.
        PushManagerImpl.soundEnabled = enable;
    }

    public static void enableVibrate(boolean enable) {
        // Follows the same rule as the sound flag: the channel fixes vibration once it exists.
        PushManagerImpl.vibrateEnabled = enable;
    }

    /** With it on, a message whose reqid was shown before is not shown again. */
    public static void enableRepeatProtect(boolean enable) {
        // On by default; it affects only messages with a non-empty reqid.
        PushManagerImpl.repeatProtectEnabled = enable;
    }

    /** Creates the notification channel, in its group when groupId is given; a null sound keeps the default. */
    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean lights, boolean vibration, boolean badge, Uri sound) {
        // Notification channels exist only from API 26, so below that this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) PushManagerImpl.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Importance is always IMPORTANCE_DEFAULT. Calling again with an existing channelId
        // doesn't change most settings, because Android ignores them for a channel that already
        // exists.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        if (!TextUtils.isEmpty(groupId)) {
            // The group is created before the channel joins it; groupName is unused when groupId
            // is empty.
            nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
            channel.setGroup(groupId);
        }
        channel.enableLights(lights);
        channel.enableVibration(vibration);
        channel.setShowBadge(badge);
        if (sound != null) {
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }
        nm.createNotificationChannel(channel);
    }
}
