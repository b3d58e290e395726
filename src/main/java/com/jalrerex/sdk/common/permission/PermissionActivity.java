/*
 * Hosts the system permission dialog. request() stores the callback in a static field and starts
 * this activity with the permission names as an extra. onCreate passes the names to
 * requestPermissions, and onRequestPermissionsResult reports each permission to the stored
 * callback, clears it and finishes. The callback has to live in the static field because the
 * Intent carries only the names.
 */
package com.jalrerex.sdk.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class PermissionActivity extends Activity {

    public static final String KEY_PERMISSIONS = "permissions";

    private static final int RC_REQUEST_PERMISSION = 100;

    /**
     * Static, so only one request can be pending at a time. Calling request() again before a
     * result arrives replaces the callback. It is cleared once the result is handled.
     */
    private static IPermissionCallback CALLBACK;

    public static void request(Context context, String[] permissions, IPermissionCallback callback) {

        Log.i("PermissionActivity", Arrays.toString(permissions));

        CALLBACK = callback;

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Needed because the caller may pass a non-Activity Context, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(KEY_PERMISSIONS)) {
            return;
        }

        final String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, RC_REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 100, the code used in onCreate, are handled.
        if (requestCode != RC_REQUEST_PERMISSION) {
            return;
        }

        // Rationale flags are read for all permissions before any callback runs. A denied
        // permission with the flag set goes to shouldShowRational. One without it goes to
        // onPermissionDenied, which is also the case after the user chose not to be asked again.
        boolean[] showRequestPermissionRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {

            showRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }
        int grantedCount = 0;
        int permissionsLength = permissions.length;
        for (int i = 0; i < permissionsLength; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (showRequestPermissionRationale[i]) {
                    CALLBACK.shouldShowRational(permissions[i]);
                } else {
                    CALLBACK.onPermissionDenied(permissions[i]);
                }
            } else {
                CALLBACK.onPermissionGranted(permissions[i]);
                grantedCount++;
            }
        }

        // Fires only when every permission in this request was granted; an interrupted request
        // gives empty arrays and grants nothing.
        if (permissionsLength > 0 && grantedCount == permissionsLength) {
            CALLBACK.onAllPermissionsGranted();
        }

        CALLBACK = null;
        finish();
    }
}
