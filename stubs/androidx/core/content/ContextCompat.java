/*
 * Stand-in for androidx.core's ContextCompat, which the host app normally brings and which is not
 * served here. Only the member NEPermission finds by reflection.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Calls Context.checkSelfPermission directly, so unlike androidx it needs API 23 and does not
     * reject a null permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
