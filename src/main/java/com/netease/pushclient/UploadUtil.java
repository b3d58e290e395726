/*
 * Posts a JSON event to the upload URL in the app's meta-data, once per call, on a new thread and
 * without retries.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.push.utils.PushLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads receive and click events to the URL in the app's manifest meta-data ngpush_upload_url.
 * No push platform runs here: runs and tests point it at the stand-in in stubs/pushplatform.
 */
public class UploadUtil {

    private static final String TAG = "NGPush_UploadUtil";

    /**
     * Returns at once without telling the caller the outcome; only the log shows the response code
     * or the error.
     */
    public static void SendRequest(final JSONObject event, Context context) {
        String uploadUrl = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or key leaves the URL null, so the event is logged and
            // dropped.
            uploadUrl = metaData == null ? null : metaData.getString("ngpush_upload_url");
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.e(TAG, e.toString());
        }
        if (TextUtils.isEmpty(uploadUrl)) {
            PushLog.e(TAG, "ngpush_upload_url is not set, event not sent: " + event);
            return;
        }
        // Copied to a final local so that the anonymous Runnable can capture it.
        final String url = uploadUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is the event's JSON text in UTF-8, which matches the charset named
                    // in the Content-Type header.
                    byte[] data = event.toString().getBytes(StandardCharsets.UTF_8);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    // getResponseCode is the call that waits for the server's reply; writing the
                    // body alone doesn't read it.
                    PushLog.i(TAG, "SendRequest " + event + " responseCode = " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Network and URL errors end here with a log line only.
                    PushLog.e(TAG, "SendRequest error:" + e);
                }
            }
        }).start();
    }
}
