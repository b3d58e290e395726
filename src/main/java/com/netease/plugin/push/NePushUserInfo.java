/*
 * Holds one process-wide set of push and login values in a single static instance. The user-info
 * broadcast receiver in NePushManager fills it through setUserInfo. The push client receiver and
 * bindNgPushToken update the token. uploadPost, which runs on worker threads, and isReadyToUpload
 * read it. No access is synchronized.
 */
package com.netease.plugin.push;

import java.io.Serializable;

/**
 * 提供用户以及消息推送平台Push地址的信息
 *
 */

public class NePushUserInfo implements Serializable {
    /**
     * Created eagerly and never replaced, so getUserInfo never returns null and every caller
     * shares the same fields.
     */
    private static NePushUserInfo mUserInfo = new NePushUserInfo();
    private String mPushUrl;
    private String mAppId;
    private String mChannelId;
    private String mOpenId;
    private String mSessionId;
    private String mPushToken;

    /**
     * Overwrites every field, the token included; null arguments are stored as null and make
     * isReadyToUpload false.
     */
    public static void setUserInfo(String pushurl, String appId, String channelId,
                                   String openId, String sessionId, String token) {
        mUserInfo.setPushUrl(pushurl);
        mUserInfo.setAppId(appId);
        mUserInfo.setChannelId(channelId);
        mUserInfo.setOpenId(openId);
        mUserInfo.setSessionId(sessionId);
        mUserInfo.setPushToken(token);
    }

    public static NePushUserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getPushUrl() {
        return mPushUrl;
    }

    public void setPushUrl(String mPushUrl) {
        this.mPushUrl = mPushUrl;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId){
        this.mChannelId = mChannelId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String mOpenId) {
        this.mOpenId = mOpenId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String mPushToken) {
        this.mPushToken = mPushToken;
    }
}
