/*
 * Starts the push client and sends the device's push registration to a backend. init registers a
 * local receiver for the "NePushNotificationUserInfo" broadcast and starts PushManager. When that
 * broadcast arrives, its extras fill NePushUserInfo and bindNgPushToken uploads the client's
 * token. uploadPushInfo runs uploadPost on a worker thread, which POSTs a JSON body built from
 * NePushUserInfo, then delivers the response or a failure to a callback on the main thread. init
 * must run first, because mContext backs both the receiver and the main handler.
 */
package com.netease.plugin.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.netease.pushclient.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供网易推送平台的初始化及login提供的用户信息传递给推送平台
 */

public class NePushManager {

    private static final String TAG = "NePushManager";
    /**
     * Set by init and read by getMainHandler, and by the next init to unregister the previous
     * receiver; it stays null until init runs.
     */
    private static Context mContext;
    /**
     * Request types for uploadPushInfo; Subscribe and Unsubscribe are also written into the JSON
     * body as its "type" field.
     */
    public static final int Subscribe = 0;
    public static final int Unsubscribe = 1;
    public static final int UploadToken = 2;
    /**
     * Sent as the x-neshpt-sdkver header on every upload.
     */
    private static final String PUSHSDK_VERSION = "3.0.0";

    public interface HttpCallback
    {
        public void onNetworkSuccess(String result);
        public void onNetworkFailure(String error);
    }

    private static NePushBroadcastReceiver mReceiver;

    public static void init(Activity activity) {
        // On a repeat call, the old receiver is unregistered from the old context first so only
        // one copy listens. An IllegalArgumentException, thrown when it is no longer registered,
        // is logged and ignored.
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mContext = activity;
        mReceiver = new NePushBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("NePushNotificationUserInfo");
        // From API 33 a runtime receiver must state whether other apps may reach it, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filter);
        }

        PushManager.init(activity, new PushManager.PushManagerCallback() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "onInitSuccess");
                PushManager.startService();
                PushManager.applicationLifeListen(activity.getApplication());
                PushManager.enableSound(false);
                PushManager.enableVibrate(true);
                PushManager.enableRepeatProtect(false);
            }
            @Override
            public void onInitFailed(String errorInfo) {
                Log.e(TAG, "onInitFailed: " + errorInfo);
            }
        });
    }

    /**
     * Scans all launcher activities for the first one in packageName and returns an intent that
     * starts it in a new or reset task. It returns null when the package has no launcher activity,
     * for example when it is not installed.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        String mainAct = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    private static Handler mainHandler = null;

    /**
     * Lazily builds one Handler on mContext's main looper. If building it throws, for example
     * because init has not set mContext, the cached handler stays null and null is returned.
     */
    public static Handler getMainHandler(){
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(mContext.getMainLooper());
            }
            return mainHandler;
        } catch (Throwable t) {
            mainHandler = null;
        }
        return mainHandler;
    }

    public static void bindNgPushToken(){
        // The token is saved into NePushUserInfo before the upload because uploadPost reads it
        // from there rather than taking it as an argument.
        String pushToken = PushManager.getToken();
        if (TextUtils.isEmpty(pushToken)) {
            Log.e(TAG, "Fetching NgPush token failed.");
            return;
        }
        Log.i(TAG, "getToken: " + pushToken);
        NePushUserInfo.getUserInfo().setPushToken(pushToken);
        uploadPushInfo(UploadToken,"",new HttpCallback(){
            @Override
            public void onNetworkSuccess(String response) {
                Log.i(TAG, "UploadToken: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 for a missing "code", so a response without that field counts
                    // as success.
                    int code = json.optInt("code");
                    if (code != 0) {
                        Log.e(TAG, "Failed to upload NgPush token.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNetworkFailure(String errorInfo) {
                Log.e(TAG, "UploadToken: " + errorInfo);
            }
        });
    }

    public static void uploadPushInfo(final int type, final String topic, final HttpCallback callback) {
        // Zero core threads, an unbounded maximum and a SynchronousQueue give each task its own
        // thread, which ends after 60 seconds idle; a new executor is created on every call.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = uploadPost(type, topic);
                // The callback runs on the main thread. A null or empty result becomes
                // onNetworkFailure("networkerror"), so a 200 response with an empty body also
                // counts as failure.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            callback.onNetworkSuccess(result);
                        } else {
                            callback.onNetworkFailure("networkerror");
                        }
                    }
                });
            }
        });
    }

    public static String uploadPost(int type, String topic){
        HttpURLConnection conn = null;
        try {
            JSONObject json = new JSONObject();
            json.put("appId", NePushUserInfo.getUserInfo().getAppId());
            json.put("channelId", NePushUserInfo.getUserInfo().getChannelId());
            json.put("openId", NePushUserInfo.getUserInfo().getOpenId());
            json.put("platform", 1);
            json.put("token", NePushUserInfo.getUserInfo().getPushToken());
            json.put("tokenProvider", 2);

            // A type other than the three constants leaves the URL empty. Building the URL then
            // throws, the catch logs it and the method returns null.
            String requestUrl = "";
            if (type == Subscribe || type == Unsubscribe) {
                json.put("topic", topic);
                json.put("type", type);
                requestUrl = NePushUserInfo.getUserInfo().getPushUrl() + "/device/subscribe/save";
            } else if (type == UploadToken){
                requestUrl = NePushUserInfo.getUserInfo().getPushUrl() + "/v2/device/save";
            }

            Log.e(TAG, json.toString());

            byte[] data = json.toString().getBytes();
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(2000);
            conn.setDoOutput(true);
            conn.setRequestProperty("x-neshpt-sdkver", PUSHSDK_VERSION);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            // Content-Length is the encoded byte count, not the character count of the JSON text.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outStream = conn.getOutputStream();
            outStream.write(data);
            outStream.flush();
            outStream.close();

            int rc = conn.getResponseCode();
            Log.i(TAG, "HttpURLConnection responseCode = " + rc);
            // Any status other than 200, including other 2xx codes, falls through to return null.
            if (rc == HttpURLConnection.HTTP_OK) {
                // 获取输入流
                return streamToString(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, whether the request succeeds, fails or
            // throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes it as UTF-8. Any read error
     * returns null, which uploadPushInfo reports as a network failure.
     */
    private static String streamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }
            byteStream.close();
            inputStream.close();
            byte[] data = byteStream.toByteArray();
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static class NePushBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "NePushBroadcastReceiver: action = " + action);
            if (action.equalsIgnoreCase("NePushNotificationUserInfo")) {
                // The empty token argument clears any token stored earlier, and bindNgPushToken
                // then refills it from PushManager before uploading.
                NePushUserInfo.setUserInfo(intent.getStringExtra("mPushUrl"), intent.getStringExtra("mAppId"),
                        intent.getStringExtra("mChannelId"), intent.getStringExtra("mOpenId"),
                        intent.getStringExtra("mSessionId"),"");

                bindNgPushToken();
            }
        }
    }
}
