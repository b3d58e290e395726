/*
 * Receives push client events and routes their data into shared state. A new device id containing
 * "oppo" creates a notification channel. A new token is stored in the NePushUserInfo instance,
 * where the upload code reads it. Incoming notifications get an icon and foreground display before
 * the base class shows them.
 */
package com.netease.plugin.push;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

/**
 * netease推送客户端事件接收器NePushClientReceiver，处理推送消息的接收事件和token的刷新等事件
 */

public class NePushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NePushClientReceiver";

    @Override
    //处理DevId刷新的回调
    public void onGetNewDevId(Context context, String token) {
        // This is a plain substring test: any id containing "oppo" creates channel "notify_type1",
        // and any other id does nothing.
        if(token.contains("oppo")) {
            Log.i(TAG, "createPushChannel: " + token);
            //细分通知
            PushManager.createPushChannel("","","notify_type1",
                    "消息通知",true,true,true,null);
        }
    }

    @Override
    //此方法的参数token为netease推送平台为终端分配的token
    public void onGetNewToken(Context context, String token) {
        //保存此token
        Log.i(TAG, "onGetNewToken: " + token);
        NePushUserInfo.getUserInfo().setPushToken(token);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        // getIdentifier returns 0 when the drawable is absent from the package, and that 0 is
        // passed on as the icon.
        int iconId = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
        notifyMessage.setIcon(iconId);
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }

}
