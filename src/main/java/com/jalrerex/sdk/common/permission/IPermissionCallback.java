/*
 * Callback through which a permission request reports each permission's outcome in turn, and then
 * one final call when all of them were granted.
 */
package com.jalrerex.sdk.common.permission;

/**
 * Results of a permission request, handed in by the caller of NEPermission.
 */
public interface IPermissionCallback {

    void onPermissionGranted(String permission);

    /**
     * Denied, and the system will not prompt for it again (or requestOnlyOnce asked it before).
     */
    void onPermissionDenied(String permission);

    /**
     * Denied, but the app should explain why it needs the permission before asking again.
     */
    void shouldShowRational(String permission);

    /**
     * NEPermissionTest expects this after the per-permission calls, and only when every requested
     * permission was granted.
     */
    void onAllPermissionsGranted();
}
