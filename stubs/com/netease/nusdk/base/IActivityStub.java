/*
 * Stand-in for the channel framework (com.netease.nusdk), which loads the channel plug-in and is not
 * served here. Only the methods the plug-in implements.
 */
package com.netease.nusdk.base;

import android.app.Activity;
import android.content.Intent;

public interface IActivityStub {

    void applicationInit(Activity activity);

    void applicationDestroy(Activity activity);

    void onCreate(Activity activity);

    void onCreateWithOptions(Activity activity, String optionStr);

    void onStart(Activity activity);

    void onDestroy(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
