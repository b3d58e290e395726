/*
 * Robolectric tests of the Flyme MessageReceiver. Each test calls the receiver's callbacks
 * directly and checks the effects: the stored registration id, broadcasts to the app's own
 * package, posted notifications, and receive or click events that reach a local
 * PushPlatformServer. setUp starts that server, points the app's upload URL at it and first passes
 * an empty intent to onReceive.
 */
package com.netease.inner.pushclient.flyme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.push.utils.Crypto;
import com.netease.push.utils.PushSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pushplatform.PushPlatformServer;
import pushplatform.TestHost;

/** Each job from the callback that the Flyme SDK calls, with NePushClientReceiver joined by the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /**
     * A "data" member whose value is JSON text nested in the message; its system_content carries
     * plan_id plan7 and push_id push7, which the events and the click broadcast are expected to
     * carry.
     */
    private static final String DATA = "\"data\":\"{\\\"system_content\\\":{\\\"plan_id\\\":\\\"plan7\\\",\\\"push_id\\\":\\\"push7\\\"}}\"";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MessageReceiver receiver = new MessageReceiver();
    private PushPlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PushPlatformServer.start(0);
        TestHost.uploadTo(app, platform);
        // Gives the receiver the application context before any callback; the notification builder
        // test relies on it.
        receiver.onReceive(app, new Intent());
    }

    @After
    public void tearDown() {
        // Stops the server so that each test starts with a fresh event list.
        platform.stop();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Robolectric records sendBroadcast calls in order, so the last entry is the most recent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void registrationKeepsIdAndBroadcastsIt() {
        receiver.onRegisterStatus(app, new RegisterStatus("flyme-42"));

        // Key "regid_" plus the channel, as inner PushManager.setRegistrationID writes it.
        assertEquals("flyme-42", app.getSharedPreferences(PushSetting.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("regid_flyme", null));
        Intent sent = lastBroadcast();
        assertEquals(PushClientReceiver.ACTION_NEW_ID, sent.getAction());
        assertEquals("flyme-42", sent.getStringExtra("devid"));
        assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void updateNotificationBuilderUsesTheContextOfOnReceive() {
        PushNotificationBuilder builder = new PushNotificationBuilder();
        receiver.onUpdateNotificationBuilder(builder);
        // getIdentifier looks the drawable up by name and gives 0 when there is none.
        assertEquals(app.getResources().getIdentifier("unisdk_flyme_notify_icon", "drawable", app.getPackageName()),
                builder.getStatusBarIcon());
    }

    @Test
    public void passThroughMessageWithContentShowsANotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three payload forms: a JSON string, an intent with extras, and a JSON string with one
        // more argument. notify_id arrives as text such as "5" and is expected to become id 5.
        receiver.onMessage(app, "{\"title\":\"Event\",\"msg\":\"Boss is up\",\"notify_id\":\"5\",\"reqid\":\"q1\"}");
        receiver.onMessage(app, new Intent().putExtra("title", "Event").putExtra("msg", "Gift").putExtra("notify_id", "6"));
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        receiver.onMessage(app, "{\"title\":\"Empty\",\"notify_id\":\"8\"}", "extra");
        // A message with no msg text is expected to send no broadcast, so the count must not
        // change.
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        // Runs what was posted to the main looper, so the notifications exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Only two notifications are expected: the one without text isn't shown.
        assertEquals(2, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getNotification(5);
        assertEquals("Boss is up", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", app.getPackageName()),
                shown.getSmallIcon().getResId());
        // The notification is expected on the channel named by system_default_channel.
        assertEquals(app.getString(com.netease.g0.gamecenter.R.string.system_default_channel),
                nm.getNotificationChannel(shown.getChannelId()).getName());
        assertEquals("Gift", shadowOf(nm).getNotification(6).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void arrivedAndMessageUploadTheReceiveEvent() throws Exception {
        String message = "{\"reqid\":\"q2\",\"msg\":\"hi\"," + DATA + "}";
        // The same message goes through three arrival callbacks, and each is expected to upload
        // one receive event.
        receiver.onNotificationArrived(app, new MzPushMessage("Event", "hi", message));
        receiver.onNotifyMessageArrived(app, message);
        receiver.onMessage(app, message);

        // Uploads run on their own threads, so the test waits for three events instead of checking
        // at once.
        TestHost.await(() -> platform.events().size() == 3);
        for (JSONObject event : platform.events()) {
            assertEquals("receive", event.getString("event_type"));
            assertEquals("flyme", event.getString("receive_channel"));
            assertEquals("plan7", event.getString("plan_id"));
            assertEquals("push7", event.getString("push_id"));
        }
    }

    @Test
    public void clickUploadsTheEventAndBroadcastsTheMessage() throws Exception {
        receiver.onNotificationClicked(app, new MzPushMessage("Event", "hi",
                "{\"reqid\":\"q3\",\"notify_id\":\"boss\"," + DATA + "}"));

        Intent sent = lastBroadcast();
        assertEquals(PushClientReceiver.ACTION_CHANNEL_NOTI_CLICK, sent.getAction());
        JSONObject message = new JSONObject(sent.getStringExtra("message"));
        // The non-numeric notify_id "boss" is expected to become Crypto.getUniqueInteger("boss"),
        // giving the clicked message a stable int id.
        assertEquals(Crypto.getUniqueInteger("boss"), message.getInt("notify_id"));
        assertEquals("q3", message.getString("reqid"));
        assertEquals("push7", message.getString("push_id"));

        TestHost.await(() -> platform.events().size() == 1);
        JSONObject event = platform.events().get(0);
        assertEquals("click", event.getString("event_type"));
        assertEquals("plan7", event.getString("plan_id"));
    }
}
