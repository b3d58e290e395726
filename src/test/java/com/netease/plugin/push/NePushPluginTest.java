/*
 * Drives the push plug-in's game-facing calls under Robolectric against a PushPlatformServer on
 * loopback. Each test starts a fresh platform on a free port, clears the saved user info and
 * initializes the plug-in from a newly created activity. Login is a broadcast that carries the
 * platform URL and the player fields. After it, the test polls until the platform holds a device
 * under the client's token. Topic calls report through a callback that records a status and a
 * description, and the helper polls until that callback has run.
 */
package com.netease.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushplatform.PushPlatformServer;
import pushplatform.TestHost;

/** The jobs the game calls, with the push platform stand-in at the user's push URL. */
@RunWith(RobolectricTestRunner.class)
public class NePushPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushPlatformServer platform;
    private Activity game;
    /**
     * Boxed so that null can mean the callback has not run yet; topic() resets it before each call
     * and waits for it to turn non-null.
     */
    private Integer status;
    private String description;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, so the tests always reach the platform through url() and never
        // through a fixed address.
        platform = PushPlatformServer.start(0);
        // Clears any user info an earlier test left behind, so every test starts logged out;
        // subscribeBeforeLoginFails depends on this.
        NePushUserInfo.setUserInfo(null, null, null, null, null, null);
        game = Robolectric.buildActivity(Activity.class).create().get();
        NePushNotification.init(game);
        // Lets the work that init posted to the main thread run, so that the token can be read at
        // the start of a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void login() throws Exception {
        // setPackage keeps the broadcast inside this app, and mPushUrl points the plug-in at the
        // loopback platform.
        game.sendBroadcast(new Intent("NePushNotificationUserInfo").setPackage(app.getPackageName())
                .putExtra("mPushUrl", platform.url()).putExtra("mAppId", "g0").putExtra("mChannelId", "flyme")
                .putExtra("mOpenId", "player1").putExtra("mSessionId", "s1"));
        // device(token) stays null until the platform has stored a save under that token, which
        // happens asynchronously. await keeps idling the main looper meanwhile and fails after 5
        // seconds.
        TestHost.await(() -> platform.device(PushManager.getToken()) != null);
    }

    private void topic(boolean subscribe, String topic) throws Exception {
        // Without this reset, a status left by the previous call would end the wait before this
        // call's callback had run.
        status = null;
        NePushNotification.TopicCallback callback = (s, d) -> {
            status = s;
            description = d;
        };
        if (subscribe) {
            NePushNotification.subscribeToTopic(topic, callback);
        } else {
            NePushNotification.unsubscribeFromTopic(topic, callback);
        }
        TestHost.await(() -> status != null);
    }

    @Test
    public void initThenLoginSavesTheDeviceAndTopicsFollow() throws Exception {
        String token = PushManager.getToken();
        assertNotNull(token);
        assertEquals(token, NePushUserInfo.getUserInfo().getPushToken());

        login();
        // Shows that the openId from the login broadcast reached the platform's saved device body.
        assertEquals("player1", platform.device(token).getString("openId"));

        // Status 0 is success. The platform adds the token on a subscribe (type 0) and removes it
        // on an unsubscribe (type 1), and subscribers() returns a snapshot copy.
        topic(true, "news");
        assertEquals(0, (int) status);
        assertTrue(platform.subscribers("news").contains(token));
        topic(false, "news");
        assertEquals(0, (int) status);
        assertFalse(platform.subscribers("news").contains(token));
    }

    @Test
    public void subscribeBeforeLoginFails() throws Exception {
        // With no login, the callback is expected to give -1 and a description mentioning "not
        // login".
        topic(true, "news");
        assertEquals(-1, (int) status);
        assertTrue(description.contains("not login"));
    }

    @Test
    public void subscribeWithATokenThePlatformHasNotSavedFails() throws Exception {
        // The token "unsaved" was never posted to /v2/device/save, so the platform answers code 2
        // (unknown token), and the plug-in is expected to report -1 with "subscribeToTopic fail.".
        NePushUserInfo.setUserInfo(platform.url(), "g0", "flyme", "player1", "s1", "unsaved");
        topic(true, "news");
        assertEquals(-1, (int) status);
        assertEquals("subscribeToTopic fail.", description);
    }

    @Test
    public void oppoDeviceIdCreatesItsChannel() {
        // A device-id broadcast is expected to leave a vibrating channel named notify_type1; the
        // idle lets the receiver's main-thread work finish first.
        app.sendBroadcast(PushClientReceiver.createNewIDIntent().putExtra("devid", "oppo-7").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("notify_type1");
        assertNotNull(channel);
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void appOpenIntentIsFoundOnlyForAPackageWithALauncherActivity() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.MainActivity");
        // Registers a MAIN/LAUNCHER activity for a package that exists only in the shadow package
        // manager. The test app's own package gets no such entry, so its lookup is expected to
        // give null.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertEquals(main, NePushManager.getAppOpenIntentByPackageName(app, "com.example.game").getComponent());
        assertNull(NePushManager.getAppOpenIntentByPackageName(app, app.getPackageName()));
    }
}
