/*
 * Stand-in for the channel framework (com.netease.nusdk), which loads the channel plug-in and is not
 * served here. Only the methods the plug-in implements.
 */
package com.netease.nusdk.base;

import android.content.Context;

import com.netease.nusdk.helper.NECommonApiListener;

public interface IExtend {

    void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName);

    void setData(Context context, String key, Object value);

    String getData(Context context, String key, Object obj);

    void callCommonApi(Context context, String name, String params, NECommonApiListener listener);
}
