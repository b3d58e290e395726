/*
 * Adapter that fulfils the IExtend contract for the Xiaomi channel. setRoleData copies the five
 * role fields into a new XiaoMiData.gameZoneInfo and passes it to the XiaoMiData instance. setData
 * and callCommonApi only log their arguments, and getData answers a fixed set of queries without
 * reading any state.
 */
package com.netease.nusdk.xiaomi.stub;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.netease.nusdk.base.IExtend;
import com.netease.nusdk.helper.NECommonApiListener;
import com.netease.nusdk.xiaomi.resource.XiaoMiData;

public class Extend implements IExtend {
    private String TAG = "NUSDK_xiaomi";
    public static Bundle mBundle = null;

    @Override
    public void setRoleData(Context context, String roleId, String roleName,
                            String roleLevel, String zoneId, String zoneName) {
        XiaoMiData.gameZoneInfo gi = new XiaoMiData.gameZoneInfo();
        gi.roleId = roleId;
        gi.roleName = roleName;
        gi.roleLevel = roleLevel;
        gi.zoneId = zoneId;
        gi.zoneName = zoneName;
        XiaoMiData.instance().setGameInfo(gi);
    }

    @Override
    public void setData(Context context,String key,Object value) {
        Log.i(TAG,"Is here :: set data with key = "+key + " and value = " + value);

    }

    @Override
    public String getData(Context context,String key, Object obj) {
        // Keys compare case-insensitively, and both known feature queries answer "NO". A null or
        // unknown key returns an error text instead of throwing, so callers must inspect the
        // string.
        String retStr = "";
        if (key == null) {
            retStr = "Error: key is null";
        }else if (key.equalsIgnoreCase("isUserCenterExist")) {
            retStr = "NO";
        }else if (key.equalsIgnoreCase("isFloatWindowExist")) {
            retStr = "NO";
        }else{
            retStr = "Error: unsupported key";
        }
        return retStr;
    }

    @Override
    public void callCommonApi(Context context, String name, String params, NECommonApiListener listener) {
        // The listener is never invoked, so a caller waiting on it gets no callback.
        Log.e(TAG,"callCommonApi: apiName = " + name +" apiArgs = " + params);
    }
}
