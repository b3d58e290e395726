/*
 * Stand-in for the Flyme push SDK (com.meizu.cloud.pushsdk), which is not served here. No Flyme push
 * service runs on this machine: a run calls the receiver callbacks as the SDK would.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusBarIcon;

    /** The small icon of the notifications that the SDK shows. */
    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }

    public int getStatusBarIcon() {
        return statusBarIcon;
    }
}
