/*
 * Robolectric tests of NEPermission's request flow, driven through the PermissionActivity it
 * starts. The recording callback turns each call into a string in calls, so tests can assert the
 * exact order of results. answer plays the system's part: it checks which permissions were
 * forwarded, creates the activity from the started intent and hands it a result.
 */
package com.jalrerex.sdk.common.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NEPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh for each test, since JUnit builds a new instance for every test method.
     */
    private final List<String> calls = new ArrayList<>();
    private final IPermissionCallback callback = new IPermissionCallback() {
        @Override
        public void onPermissionGranted(String permission) {
            calls.add("granted " + permission);
        }

        @Override
        public void onPermissionDenied(String permission) {
            calls.add("denied " + permission);
        }

        @Override
        public void shouldShowRational(String permission) {
            calls.add("rational " + permission);
        }

        @Override
        public void onAllPermissionsGranted() {
            calls.add("all");
        }
    };

    /** Starts the PermissionActivity that the request started, and answers its dialog. */
    private void answer(String[] permissions, int[] results) {
        // Call after request(). The tests expect it to start PermissionActivity with only the
        // permissions not yet granted.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(permissions, started.getStringArrayExtra(PermissionActivity.KEY_PERMISSIONS));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).create().get();
        // The activity is expected to ask the system for exactly this list while it is created.
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The request code is taken from the activity's own request so that the result matches it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
        // The activity is expected to finish once it has passed the result on.
        assertTrue(activity.isFinishing());
        shadowOf(app).clearNextStartedActivities(); // the system dialog it opened
    }

    @Test
    public void requestReportsGrantedAtOnceAndAsksForTheRest() {
        // CAMERA is granted up front, and READ_CONTACTS is set to want a rationale, so its denial
        // should come back as shouldShowRational.
        shadowOf(app).grantPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);

        NEPermission.with(app).permission(new String[]{CAMERA, RECORD_AUDIO, READ_CONTACTS, "android.permission.READ_SMS"})
                .callback(callback).request();
        // Permissions already granted are reported synchronously inside request(), before any
        // activity runs.
        assertEquals(Arrays.asList("granted " + CAMERA), calls);

        answer(new String[]{RECORD_AUDIO, READ_CONTACTS, "android.permission.READ_SMS"},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        // Each denial is classed by rationale: READ_CONTACTS has one and gives "rational",
        // READ_SMS has none and gives "denied". No "all" follows, since not every permission was
        // granted.
        assertEquals(Arrays.asList("granted " + CAMERA, "granted " + RECORD_AUDIO, "rational " + READ_CONTACTS,
                "denied android.permission.READ_SMS"), calls);
    }

    @Test
    public void allGrantedIsReportedOnlyWhenEveryRequestedOneIs() {
        NEPermission.with(app).permission(new String[]{CAMERA, RECORD_AUDIO}).callback(callback).request();
        answer(new String[]{CAMERA, RECORD_AUDIO}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // "all" comes last, after each permission's own grant.
        assertEquals(Arrays.asList("granted " + CAMERA, "granted " + RECORD_AUDIO, "all"), calls);
        calls.clear();

        // An interrupted request: the system answers with empty arrays.
        NEPermission.with(app).permission(new String[]{CAMERA}).callback(callback).request();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        // Empty arrays are expected to give no callback at all, neither per permission nor "all".
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void requestOnlyOnceDeniesAPermissionAskedBefore() {
        // requestOnlyOnce is expected to remember that CAMERA was asked for.
        NEPermission.with(app).permission(new String[]{CAMERA}).callback(callback).requestOnlyOnce();
        answer(new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        calls.clear();

        NEPermission.with(app).permission(new String[]{CAMERA}).callback(callback).requestOnlyOnce();
        assertEquals(Arrays.asList("denied " + CAMERA), calls);
        // The second denial comes without a dialog: no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
