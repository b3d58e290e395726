/*
 * Receives Meizu push callbacks for the app and forwards them into the shared push client.
 * Registration results store the push id under the channel name "flyme" in PushManager and
 * announce it by a broadcast limited to this package. Pass-through messages go to handleMessage,
 * which extracts the fields, may upload a "receive" event, and broadcasts a message intent.
 * Notification arrival and click callbacks upload "receive" or "click" events, and a click also
 * broadcasts a notification-click intent. Event uploads run only when PushSetting reports a
 * version code of at least 31.
 */
package com.netease.inner.pushclient.flyme;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.PushManager;
import com.netease.push.utils.Crypto;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManagerImpl;
import com.netease.pushclient.UploadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends MzPushMessageReceiver {
    private static final String TAG = "NGPush_Flyme_" + MessageReceiver.class.getSimpleName();

    /**
     * Set in onReceive, because onUpdateNotificationBuilder receives no Context and reads it from
     * here.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The assignment comes first so that any callback reached through super.onReceive sees
        // this broadcast's context.
        ctx = context;
        super.onReceive(context, intent);
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        PushLog.i(TAG, "onRegister");
        PushLog.i(TAG, "onRegister pushId:" + pushid);
        PushLog.d(TAG, "mRegId=" + pushid);
        // Same handling as onRegisterStatus: the id is stored under the "flyme" channel and then
        // broadcast.
        PushManager.getInstance().setRegistrationID(context, "flyme", pushid);
        broadcastRegid(context,pushid);
    }

    @Override
    public void onMessage(Context context, String message) {
        PushLog.i(TAG, "onMessage message:" + message);
        // Each onMessage variant passes exactly one of the string or the Intent to handleMessage,
        // with the other as null.
        handleMessage(context, message, null);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        PushLog.i(TAG, "onMessage intent");
        handleMessage(context, null, intent);
    }

    /**
     * The platform extra is only logged; it never reaches handleMessage.
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        PushLog.i(TAG, "onMessage str extra");
        PushLog.i(TAG, "onMessage " + message + " platformExtra " + platformExtra);
        handleMessage(context, message, null);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        PushLog.i(TAG, "onUnRegister " + success);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        PushLog.i(TAG, "onPushStatus pushId:" + pushSwitchStatus.getPushId());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {

        PushLog.i(TAG, "onReceiveRegisterResult");
        PushLog.i(TAG, "onRegisterStatus:" + registerStatus + ",packageName:" + context.getPackageName());

        final String regId = registerStatus.getPushId();
        PushLog.d(TAG, "mRegId=" + regId);
        PushManager.getInstance().setRegistrationID(context, "flyme", regId);
        broadcastRegid(context,regId);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        PushLog.i(TAG, "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        PushLog.i(TAG, "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        PushLog.i(TAG, "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void onUpdateNotificationBuilder(final PushNotificationBuilder pushNotificationBuilder) {

        PushLog.i(TAG, "onUpdateNotificationBuilder");
        // Looks up the app's own drawable by name. getIdentifier returns 0 when the name is
        // absent, which triggers the fallback name. If both are absent, 0 is passed to
        // setStatusBarIcon.
        String res = "unisdk_flyme_notify_icon";
        int idNotifyIcon = this.ctx.getResources().getIdentifier(res, "drawable", this.ctx.getPackageName());
        if(idNotifyIcon == 0) {
            res = "stat_sys_third_app_notify";
            idNotifyIcon = this.ctx.getResources().getIdentifier(res, "drawable", this.ctx.getPackageName());
        }
        pushNotificationBuilder.setStatusBarIcon(idNotifyIcon);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        PushLog.i(TAG, "onNotificationArrived title " + mzPushMessage.getTitle() + " content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());


        // Receive events are uploaded only when PushSetting reports a version code of 31 or
        // higher. If the nested data fails to parse, nothing is uploaded.
        try {
            // The self-defined content is expected to hold a "data" field whose value is itself a
            // JSON string containing a "system_content" object with plan_id and push_id.
            JSONObject obj = new JSONObject(mzPushMessage.getSelfDefineContentString());
            PushLog.i(TAG, "JAR :" + PushSetting.getVerCode(context, context.getPackageName()));
            if (PushSetting.getVerCode(context, context.getPackageName()) >= 31) {
                JSONObject got = new JSONObject();
                String data = obj.optString("data");
                try {

                    JSONObject object = new JSONObject(data);
                    // If system_content is missing, optJSONObject returns null and the next line
                    // throws NullPointerException, which the inner catch does not take. The outer
                    // catch logs it and returns, so again nothing is uploaded.
                    JSONObject object_system = object.optJSONObject("system_content");

                    String plan_id = object_system.optString("plan_id");
                    String push_id = object_system.optString("push_id");

                    got.put("event_type", "receive");
                    got.put("receive_channel", "flyme");
                    // account is read from the static PushManagerImpl.subscriber field as it
                    // stands at upload time.
                    got.put("account", PushManagerImpl.subscriber);
                    got.put("plan_id", plan_id);
                    got.put("push_id", push_id);

                    UploadUtil.SendRequest(got, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }
        catch (Exception e){
            e.printStackTrace();
            PushLog.e(TAG, "parse huawei push message error:" + e.toString());
            return;
        }


    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {

        PushLog.i(TAG, "onNotificationClicked title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());

        int notifyId = 0;
        JSONObject obj = new JSONObject();
        String reqStr = "";
        String plan_id = "";
        String push_id = "";

        // Parse failures here are only logged. The click is still broadcast, using the defaults
        // above.
        try {
            // If the content is not valid JSON, obj stays the empty object created above, and
            // reqStr and notifyId keep their defaults of "" and 0.
            obj = new JSONObject(mzPushMessage.getSelfDefineContentString());
            reqStr = obj.optString("reqid", "");
            String notifyIdStr = obj.optString("notify_id");
            if (!TextUtils.isEmpty(notifyIdStr)) {
                try {
                    // A decimal string such as "42" becomes 42. Any other non-empty text, such as
                    // "abc", is mapped to an integer by Crypto.getUniqueInteger instead.
                    notifyId = Integer.parseInt(notifyIdStr);
                } catch (Exception e) {
                    PushLog.e(TAG, "parseInt exception:" + e.toString());
                    notifyId = Crypto.getUniqueInteger(notifyIdStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing failed above, obj is still the empty object. data is then empty, the inner
        // catch runs, and nothing is uploaded.
        if (PushSetting.getVerCode(context, context.getPackageName()) >= 31) {
            JSONObject got = new JSONObject();
            String data = obj.optString("data");
            try {

                JSONObject object = new JSONObject(data);
                JSONObject object_system = object.optJSONObject("system_content");

                // plan_id and push_id are filled only on this path. Below version code 31, or if
                // the nested data or system_content is missing, the click broadcast carries them
                // as empty strings.
                plan_id = object_system.optString("plan_id");
                push_id = object_system.optString("push_id");

                got.put("event_type", "click");
                got.put("receive_channel", "flyme");
                got.put("account", PushManagerImpl.subscriber);
                got.put("plan_id", plan_id);
                got.put("push_id", push_id);

                UploadUtil.SendRequest(got, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The self-defined content string fills both the extra argument and the later string
        // argument, and the request id parsed above is passed as reqStr.
        NotifyMessageImpl notifyMessage = new NotifyMessageImpl(mzPushMessage.getTitle(),
                mzPushMessage.getContent(), mzPushMessage.getSelfDefineContentString(),
                notifyId, reqStr, "", "flyme", mzPushMessage.getSelfDefineContentString(), false,push_id,plan_id);
        String notifyMessageString = "";
        try {
            notifyMessageString = notifyMessage.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            // If serialisation fails, the click is not broadcast at all.
            return;
        }

        // setPackage keeps the click broadcast inside this app; the message extra carries the
        // notification as the JSON string from writeToJsonString.
        Intent intent = PushClientReceiver.createChannelNotiClick();
        intent.putExtra("message", notifyMessageString);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "channelnoticlick, sendBroadcast");

        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        PushLog.i(TAG, "onNotificationDeleted title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        PushLog.i(TAG, "onNotifyMessageArrived messsage " + message);

        try {
            // Here the raw message string itself, not a self-defined content field, is parsed for
            // the data field.
            JSONObject obj = new JSONObject(message);
            // Follows the same rules as onNotificationArrived: the upload happens only for version
            // code 31 or higher, and any parse failure of the message skips it.
            if (PushSetting.getVerCode(context, context.getPackageName()) >= 31) {
                JSONObject got = new JSONObject();
                String data = obj.optString("data");
                try {

                    JSONObject object = new JSONObject(data);
                    JSONObject object_system = object.optJSONObject("system_content");

                    String plan_id = object_system.optString("plan_id");
                    String push_id = object_system.optString("push_id");

                    got.put("event_type", "receive");
                    got.put("receive_channel", "flyme");
                    got.put("account", PushManagerImpl.subscriber);
                    got.put("plan_id", plan_id);
                    got.put("push_id", push_id);

                    UploadUtil.SendRequest(got, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }
        catch (Exception e){
            e.printStackTrace();
            PushLog.e(TAG, "parse huawei push message error:" + e.toString());
            return;
        }


    }

    /**
     * Announces a new push id under the "devid" extra to receivers in this package only; both
     * registration callbacks use it.
     */
    private void broadcastRegid(Context context,String regid) {
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", regid);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "broadcast regid:" + regid);
        context.sendBroadcast(intent);
    }

    /**
     * Takes the message either as a JSON string or as an Intent; when both are given, a non-empty
     * string wins. Both forms use the same field names: title, msg, ext, notify_id and reqid.
     */
    private void handleMessage(Context context, String messageString, Intent intent) {
        PushLog.i(TAG, "handleMessage");
        // Returns only when there is no Intent and the string is null or empty; an Intent with no
        // extras passes this check.
        if (intent == null && TextUtils.isEmpty(messageString)) {
            PushLog.i(TAG, "handleMessage null");
            return;
        }
        PushLog.d(TAG, "message=" + messageString);
        String title = "";
        String content = "";
        String extra = "";
        String reqId = "";
        int notifyId = 0;

        String plan_id = "";
        String push_id = "";
        try {
            String notifyIdStr = "";
            if (!TextUtils.isEmpty(messageString)) {
                PushLog.d(TAG, "handleMessage message");
                JSONObject message = new JSONObject(messageString);

                title = message.optString("title");
                content = message.optString("msg");
                extra = message.optString("ext");
                notifyIdStr = message.optString("notify_id");
                reqId = message.optString("reqid", "");
            } else {
                PushLog.d(TAG, "handleMessage intent");
                // Missing extras come back as null here. On the JSON path optString yields an
                // empty string instead, and reqid defaults to an empty string too.
                title = intent.getStringExtra("title");
                content = intent.getStringExtra("msg");
                extra = intent.getStringExtra("ext");
                notifyIdStr = intent.getStringExtra("notify_id");
                reqId = intent.getStringExtra("reqid");
            }
            // Same notify id rule as onNotificationClicked: a decimal string is parsed, any other
            // non-empty value goes through Crypto.getUniqueInteger, and an empty or null value
            // leaves 0.
            if (!TextUtils.isEmpty(notifyIdStr)) {
                try {
                    notifyId = Integer.parseInt(notifyIdStr);
                } catch (Exception e) {
                    PushLog.e(TAG, "parseInt exception:" + e.toString());
                    notifyId = Crypto.getUniqueInteger(notifyIdStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e(TAG, "parse huawei push message error:" + e.toString());
            return;
        }
        PushLog.d(TAG, "title=" + title);
        PushLog.d(TAG, "msg=" + content);
        PushLog.d(TAG, "ext=" + extra);
        PushLog.d(TAG, "notifyid=" + notifyId);
        PushLog.d(TAG, "reqid=" + reqId);

        // The receive event is uploaded before the content check below, so a message with an empty
        // msg can still be reported as received even though no broadcast follows.
        if (PushSetting.getVerCode(context, context.getPackageName()) >= 31) {
            JSONObject got = new JSONObject();
            try {
                // When the message arrived as an Intent, messageString is null and this parse
                // fails, so nothing is uploaded.
                String data = new JSONObject(messageString).optString("data");

                JSONObject object = new JSONObject(data);
                JSONObject object_system = object.optJSONObject("system_content");

                plan_id = object_system.optString("plan_id");
                push_id = object_system.optString("push_id");

                got.put("event_type", "receive");
                got.put("receive_channel", "flyme");
                got.put("account", PushManagerImpl.subscriber);
                got.put("plan_id", plan_id);
                got.put("push_id", push_id);

                UploadUtil.SendRequest(got, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A message without content is dropped here: nothing is broadcast, whatever title or extra
        // it carried.
        if (TextUtils.isEmpty(content)) {
            PushLog.d(TAG, "Broadcast msg null");
            return;
        }



        // extra is passed in two argument positions, and push_id and plan_id stay empty unless the
        // upload block above parsed them.
        NotifyMessageImpl notifyMessage = new NotifyMessageImpl(title, content,
                extra, notifyId, reqId, "", "flyme", extra, false,push_id,plan_id);
        String notifyMessageString = "";
        try {
            notifyMessageString = notifyMessage.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            return;
        }

        Intent pushMessageIntent = PushClientReceiver.createMessageIntent();
        pushMessageIntent.putExtra("message", notifyMessageString);
        // Stored as whole seconds since the epoch; the integer division drops the milliseconds.
        pushMessageIntent.putExtra("lasttime", System.currentTimeMillis() / 1000);
        pushMessageIntent.setPackage(context.getPackageName());
        PushLog.d(TAG, "handleMessage, sendBroadcast");

        context.sendBroadcast(pushMessageIntent);
    }
}
