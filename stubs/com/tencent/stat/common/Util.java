/* Stand-in for the Tencent MTA statistics SDK's JSON helper. */
package com.tencent.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static void jsonPut(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
