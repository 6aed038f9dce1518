package com.zalvorio.enwepoker.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Top-level keys of a JSON object with their values as text: nested objects and arrays come
     * back as their JSON text, numbers as decimal text, JSON null as null. A null or malformed
     * input throws JSONException.
     */
    public static HashMap<String, String> jsonToMap(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null json");
        }
        JSONObject object = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            map.put(key, value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }
}
