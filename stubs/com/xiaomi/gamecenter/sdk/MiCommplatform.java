/*
 * Stand-in for the Xiaomi game SDK's MiCommplatform (a sign-in service), which is not served here. It
 * only counts and logs the user's agreement to the privacy terms.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

public class MiCommplatform {

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private int userAgreedCount;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreedCount++;
        Log.i("MiCommplatform", "onUserAgreed " + activity);
    }

    /**
     * Exists only in this stub; the real MiCommplatform keeps no such counter.
     */
    public int getUserAgreedCount() {
        return userAgreedCount;
    }
}
