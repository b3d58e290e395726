/*
 * Game-facing entry points for push notifications. init hands the activity to NePushManager. The
 * subscribe and unsubscribe calls post a topic change through NePushManager.uploadPushInfo, but
 * only once isReadyToUpload confirms that login data and a push token are present. The result
 * reaches the caller's TopicCallback as status 0 for success or -1 for failure, with a readable
 * description.
 */
package com.netease.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类对游戏提供：
 * 1、init                初始化消息推送
 * 2、subscribeToTopic    订阅主题
 * 3、unsubscribeFromTopic退订主题
 */

public class NePushNotification {
    private static final String TAG = "NePushNotification";

    public interface TopicCallback{
        /**
         * status is 0 on success and -1 on any failure; on a network error, description includes
         * the error text from HttpCallback.
         */
        public void onCompletion(int status, String description);
    }

    public static void init(Context context) {
        Log.i(TAG, "initialize push notification.");
        // The cast requires an Activity; an application or service context throws
        // ClassCastException here.
        NePushManager.init((Activity)context);
    }

    public static void subscribeToTopic(final String topic, final TopicCallback callback) {
        Log.i(TAG, "subscribe to topic: " + topic);
        // This check runs before any network work, so missing login data or a missing token fails
        // at once on the caller's thread. Outcomes after an upload arrive on the main thread.
        if (!isReadyToUpload()) {
            Log.e(TAG, "subscribeToTopic fail: not login or pushToken is empty.");
            callback.onCompletion(-1, "subscribeToTopic fail: not login or pushToken is empty.");
            return;
        }

        NePushManager.uploadPushInfo(NePushManager.Subscribe,topic,new NePushManager.HttpCallback(){
            @Override
            public void onNetworkSuccess(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Success needs code 0, and optInt also gives 0 when the field is absent, so a
                    // JSON body without "code" reports success. Text that is not valid JSON goes
                    // to the catch and reports failure.
                    int code = json.optInt("code");
                    if (code == 0) {
                        callback.onCompletion(0, "subscribeToTopic success.");
                    } else {
                        callback.onCompletion(-1, "subscribeToTopic fail.");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompletion(-1, "subscribeToTopic fail.");
                }
            }
            @Override
            public void onNetworkFailure(String errorInfo) {

                callback.onCompletion(-1, "subscribeToTopic fail: " + errorInfo);
            }
        });
    }

    public static void unsubscribeFromTopic(String topic, final TopicCallback callback) {
        Log.i(TAG, "unsubscribe from topic: " + topic);
        if (!isReadyToUpload()) {
            Log.e(TAG, "UnsubscribeFromTopic fail: not login or pushToken is empty.");
            callback.onCompletion(-1, "UnsubscribeFromTopic fail: not login or pushToken is empty.");
            return;
        }

        // Follows the same flow as subscribeToTopic, with Unsubscribe as the request type, which
        // uploadPost also writes as the "type" field.
        NePushManager.uploadPushInfo(NePushManager.Unsubscribe,topic,new NePushManager.HttpCallback(){
            @Override
            public void onNetworkSuccess(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        callback.onCompletion(0, "UnsubscribeFromTopic success.");
                    } else {
                        callback.onCompletion(-1, "UnsubscribeFromTopic fail.");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompletion(-1, "UnsubscribeFromTopic fail.");
                }
            }
            @Override
            public void onNetworkFailure(String errorInfo) {

                callback.onCompletion(-1, "UnsubscribeFromTopic fail: " + errorInfo);
            }
        });
    }

    /**
     * All six values must be non-empty. The session id is required here even though uploadPost
     * never sends it. The URL and ids come from the user-info broadcast, and the token from
     * bindNgPushToken or onGetNewToken.
     */
    public static boolean isReadyToUpload(){
        return !(TextUtils.isEmpty(NePushUserInfo.getUserInfo().getAppId()) ||
                TextUtils.isEmpty(NePushUserInfo.getUserInfo().getChannelId()) ||
                TextUtils.isEmpty(NePushUserInfo.getUserInfo().getOpenId()) ||
                TextUtils.isEmpty(NePushUserInfo.getUserInfo().getSessionId()) ||
                TextUtils.isEmpty(NePushUserInfo.getUserInfo().getPushUrl()) ||
                TextUtils.isEmpty(NePushUserInfo.getUserInfo().getPushToken()));
    }
}
