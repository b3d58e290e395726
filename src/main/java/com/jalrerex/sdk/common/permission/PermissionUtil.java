/*
 * Remembers, per permission name, whether requestOnlyOnce has already asked for it, as a boolean
 * in a private SharedPreferences file; a name never recorded reads as false.
 */
package com.jalrerex.sdk.common.permission;

import android.content.Context;

public class PermissionUtil {

    public static final String SP_PERMISSIONS = "NESH_PERMISSIONS";

    public static void setPermissionRequested(Context context, String permission) {
        context.getSharedPreferences(SP_PERMISSIONS,  Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }

    public static boolean checkPermissionRequested(Context context, String permission) {
        return context.getSharedPreferences(SP_PERMISSIONS,  Context.MODE_PRIVATE).getBoolean(permission, false);
    }

}
