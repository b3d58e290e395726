/*
 * Immutable push message apart from its icon, turned into JSON and back so it can travel as a
 * string extra between receivers. writeToJsonString and readFromJsonString use the same keys, so a
 * round trip keeps every field except icon, which is never written.
 */
package com.netease.push.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NotifyMessage carried in broadcast intents as JSON. tag, raw and flag are carried and written
 * as the channel receivers hand them in.
 */
public class NotifyMessageImpl implements NotifyMessage {

    private final String title;
    private final String msg;
    private final String ext;
    private final int notifyId;
    private final String reqId;
    private final String tag;
    private final String channel;
    private final String raw;
    private final boolean flag;
    private final String pushId;
    private final String planId;
    /**
     * Neither a constructor argument nor part of the JSON, so it stays 0 until setIcon;
     * PushClientReceiver hands it to setSmallIcon.
     */
    private int icon;

    public NotifyMessageImpl(String title, String msg, String ext, int notifyId, String reqId, String tag,
                             String channel, String raw, boolean flag, String pushId, String planId) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.notifyId = notifyId;
        this.reqId = reqId;
        this.tag = tag;
        this.channel = channel;
        this.raw = raw;
        this.flag = flag;
        this.pushId = pushId;
        this.planId = planId;
    }

    /**
     * JSONObject.put with a null value removes the key, so null string fields are left out of the
     * text rather than written as null.
     */
    public String writeToJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("msg", msg);
        json.put("ext", ext);
        json.put("notify_id", notifyId);
        json.put("reqid", reqId);
        json.put("tag", tag);
        json.put("channel", channel);
        json.put("raw", raw);
        json.put("flag", flag);
        json.put("push_id", pushId);
        json.put("plan_id", planId);
        return json.toString();
    }

    /**
     * Missing keys fall back to defaults: optString gives "", optInt gives 0 and optBoolean gives
     * false. A notify_id stored as the string "5" still reads as 5 through optInt, and malformed
     * text throws JSONException.
     */
    public static NotifyMessageImpl readFromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new NotifyMessageImpl(json.optString("title"), json.optString("msg"), json.optString("ext"),
                json.optInt("notify_id"), json.optString("reqid"), json.optString("tag"),
                json.optString("channel"), json.optString("raw"), json.optBoolean("flag"),
                json.optString("push_id"), json.optString("plan_id"));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public int getNotifyid() {
        return notifyId;
    }

    @Override
    public String getReqid() {
        return reqId;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Leaves out ext, tag, raw, flag, pushId, planId and icon.
     */
    @Override
    public String toString() {
        return "NotifyMessageImpl{title=" + title + ", msg=" + msg + ", notifyId=" + notifyId + ", reqId=" + reqId
                + ", channel=" + channel + "}";
    }
}
