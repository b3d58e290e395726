/*
 * Read view of a push message for building a notification; only the icon can change after
 * creation.
 */
package com.netease.push.utils;

/**
 * A push message as PushClientReceiver shows it in a notification.
 */
public interface NotifyMessage {

    String getTitle();

    String getMsg();

    int getNotifyid();

    String getReqid();

    int getIcon();

    void setIcon(int icon);
}
