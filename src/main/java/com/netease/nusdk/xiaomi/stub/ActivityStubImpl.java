/*
 * Bridges the host activity lifecycle into the Xiaomi game SDK, and only creation does any work.
 * onCreate forwards to onCreateWithOptions with an empty option string. That method reports the
 * user's privacy consent to MiCommplatform once and records it in the default SharedPreferences,
 * so later launches skip the call. Every other lifecycle hook is an empty implementation of
 * IActivityStub.
 */
package com.netease.nusdk.xiaomi.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.nusdk.base.IActivityStub;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class ActivityStubImpl implements IActivityStub {

    @Override
    public void applicationInit(Activity activity) {

    }

    @Override
    public void applicationDestroy(Activity activity) {

    }

    /**
     * Key of the boolean preference marking that consent was already reported; it is public and
     * not final, so reassigning it changes which flag is read and written.
     */
    public static String SP_XIAOMI_PRIVACY_FLAG = "xiaomiPrivacyFlag";
    //此函数将在 Android 的 Activity.onCreate 函数中被调用，请在此处初始化 SDK
    @Override
    public void onCreate(Activity activity) {
        onCreateWithOptions(activity,"");

    }

    @Override
    public void onCreateWithOptions(Activity activity,String optionStr) {

        //首次启动时通知小米SDK用户已同意隐私协议，并记录该状态
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as false, so a fresh install or cleared app data reports consent
        // again.
        boolean isPassPrivacy = sp.getBoolean(SP_XIAOMI_PRIVACY_FLAG,false);
        if (!isPassPrivacy) {
            MiCommplatform.getInstance().onUserAgreed(activity);

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SP_XIAOMI_PRIVACY_FLAG,true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so onCreate does not block on storage.
            editor.apply();
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {


    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode, int resultCode, Intent data) {

    }
}
