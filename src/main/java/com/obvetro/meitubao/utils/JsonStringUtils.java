/*
 * Reads a JSON value as a string, giving "" for absent or JSON-null keys, with every call
 * serialized on the shared TextUtil.SYN_JSON_ACTION lock.
 */
package com.obvetro.meitubao.utils;

import org.json.JSONObject;

public class JsonStringUtils {


    public static String getStringSafely(JSONObject json, String key) {
        synchronized (TextUtil.SYN_JSON_ACTION) {
            String string = "";
            if (!json.isNull(key)) {
                string = json.optString(key);
            }
            return string;
        }
    }
}
