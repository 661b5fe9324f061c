/* Stand-in for the Tencent MTA statistics SDK's device and package helpers. */
package com.tencent.stat.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StatCommonHelper {
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    public static void encodeAppPackageInfo(JSONObject json, PackageInfo info) throws JSONException {
        Util.jsonPut(json, "pn", info.packageName);
        Util.jsonPut(json, "vn", info.versionName);
        json.put("vc", info.versionCode);
        json.put("fit", info.firstInstallTime / 1000);
        json.put("lut", info.lastUpdateTime / 1000);
    }
}
