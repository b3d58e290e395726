/*
 * Checks and requests Android runtime permissions through a fluent builder: with() creates an
 * instance, permission() and callback() set its state, and request() or requestOnlyOnce() runs the
 * check. Each permission is first tested through checkPermissionGranted. Granted ones are reported
 * to the callback at once, and the rest are handed to PermissionActivity in a single batch, which
 * reports their results to the same callback. requestOnlyOnce also consults PermissionUtil, so
 * each permission is shown to the user at most once across app runs.
 */
package com.jalrerex.sdk.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper to request Android M runtime permissions.
 */
public class NEPermission {

    private final Context context;
    private String[] permissions;

    private IPermissionCallback callback;

    public NEPermission(Context context) {
        this.context = context;
    }

    public static NEPermission with(Context context) {
        return new NEPermission(context);
    }

    public NEPermission permission(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public NEPermission callback(IPermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both permission() and callback() must be called first; with an empty array or below Android
     * M this returns without calling the callback at all. Example: for {CAMERA, RECORD_AUDIO} with
     * CAMERA already granted, onPermissionGranted(CAMERA) fires here and only RECORD_AUDIO is sent
     * to PermissionActivity.
     */
    public void request() {
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> permissionToRequests = new ArrayList<String>();

        for(int i=0; i<permissions.length; i++) {
            if (checkPermissionGranted(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(permissions[i]);
            }
            else {
                permissionToRequests.add(permissions[i]);
            }
        }

        int size = permissionToRequests.size();
        // No activity is started when every permission was already granted.
        if (size > 0) {
            String[] permissionToRequestArray = permissionToRequests.toArray(new String[size]);
            PermissionActivity.request(context, permissionToRequestArray, callback);
        }
    }

    /**
     * The requested flag is written before the system dialog answers, so it is kept whatever the
     * user chooses. Example: CAMERA not granted on the first call is asked and flagged. On a later
     * call, if CAMERA is still not granted, onPermissionDenied(CAMERA) fires immediately and no
     * dialog is shown.
     */
    public void requestOnlyOnce() {
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> permissionToRequests = new ArrayList<String>();

        for(int i=0; i<permissions.length; i++) {
            if (checkPermissionGranted(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(permissions[i]);
            }
            else {
                if (PermissionUtil.checkPermissionRequested(context, permissions[i])) {
                    callback.onPermissionDenied(permissions[i]);
                } else {
                    permissionToRequests.add(permissions[i]);
                    PermissionUtil.setPermissionRequested(context, permissions[i]);
                }
            }
        }

        int size = permissionToRequests.size();
        if (size > 0) {
            String[] permissionToRequestArray = permissionToRequests.toArray(new String[size]);
            PermissionActivity.request(context, permissionToRequestArray, callback);
        }
    }

    /**
     * Calls ContextCompat.checkSelfPermission through reflection, so no compile-time androidx
     * dependency is needed; an app on the older support library gets its ContextCompat. Returns
     * -2 when the class or method is missing or the call fails. -2 matches neither
     * PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1), so callers treat it as not granted.
     */
    public int checkPermissionGranted(String permission) {
        Class clazz = null;
        try {
            clazz = Class.forName("androidx.core.content.ContextCompat");
        } catch (Exception e) {}

        if (clazz == null) {
            try {
                clazz = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception e) {}
        }

        if (clazz == null) {
            return -2;
        }

        try {
            Method m = clazz.getMethod("checkSelfPermission", Context.class, String.class);
            Object o = m.invoke(null, context, permission);
            if (o == null) {
                return -2;
            } else {
                return (Integer) o;
            }
        } catch (Exception e) {
            Log.i("NESH_permission", e.toString());
            return -2;
        }
    }
}
