/*
 * Checks when com.netease.pushclient.PushClientReceiver shows a message, using an anonymous
 * subclass whose message callback sets an icon and the force-show flag before it hands the message
 * to the base class. Each delivery builds a message intent with a JSON "message" extra and calls
 * onReceive directly. The shadow notification manager's count then shows whether a notification
 * was posted. setUp zeroes the front-activity counter and registers the lifecycle listener, so
 * activity state from one test does not leak into the next.
 */
package com.netease.pushclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.NotifyMessageImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The rules that showing a message rests on, through a receiver that extends it as NePushClientReceiver does. */
@RunWith(RobolectricTestRunner.class)
public class PushClientReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Read at every delivery, so a test can flip it between deliveries.
     */
    private boolean force;

    private final com.netease.pushclient.PushClientReceiver receiver = new com.netease.pushclient.PushClientReceiver() {
        @Override
        public void onGetNewDevId(Context context, String devId) {
        }

        @Override
        public void onGetNewToken(Context context, String token) {
        }

        @Override
        public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
            notifyMessage.setIcon(android.R.drawable.ic_dialog_info);
            setForceShowMsgOnFront(force);
            super.onReceiveNotifyMessage(context, notifyMessage);
        }
    };

    @Before
    public void setUp() {
        // The counter is static, so an activity left resumed by an earlier test would otherwise
        // make the app look as if it were in front.
        PushManagerImpl.activitiesInFront = 0;
        PushManager.applicationLifeListen(app);
    }

    private void deliver(int notifyId, String reqId) throws Exception {
        // Every delivery uses its own notifyId. Only reqId varies to drive repeat protection, and
        // it is left empty where protection is off.
        Intent intent = PushClientReceiver.createMessageIntent().putExtra("message", new NotifyMessageImpl("title", "content",
                "", notifyId, reqId, "", "flyme", "", false, "", "").writeToJsonString());
        receiver.onReceive(app, intent);
    }

    @Test
    public void repeatProtectionHoldsBackAReqidShownBefore() throws Exception {
        PushManager.enableRepeatProtect(true);
        // Trace: r1 is shown, the repeated r1 is held back, and r2 is shown, so the count is 2.
        deliver(1, "r1");
        deliver(2, "r1");
        deliver(3, "r2");
        assertEquals(2, notifications.size());

        PushManager.enableRepeatProtect(false);
        // With protection off, r1 is shown again, so the count goes from 2 to 3.
        deliver(4, "r1");
        assertEquals(3, notifications.size());
    }

    @Test
    public void appInFrontShowsOnlyWithForceShow() throws Exception {
        PushManager.enableRepeatProtect(false);
        // setup() resumes the activity, so the app counts as in front and the next delivery is not
        // shown without force.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        deliver(1, "");
        assertEquals(0, notifications.size());

        force = true;
        deliver(2, "");
        assertEquals(1, notifications.size());

        force = false;
        // Pausing and stopping takes the app out of the front, so delivery 3 is shown even though
        // force is false.
        game.pause().stop();
        deliver(3, "");
        assertEquals(2, notifications.size());
    }
}
