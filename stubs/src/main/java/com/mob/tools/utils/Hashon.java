// Stand-in for MobTools' Hashon (com.mob.tools.utils): turns a map into a JSON string.
package com.mob.tools.utils;

import org.json.JSONObject;

import java.util.HashMap;

public class Hashon {

    public String fromHashMap(HashMap<String, Object> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }
}
