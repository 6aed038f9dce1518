package com.zalvorio.enwepoker.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent of the beans filled from the server's JSON. A subclass reads its own keys in fromJson; the
 * static helpers build beans through the subclass's public no-argument constructor. Beans travel
 * in Intents, so they are Serializable.
 */
public abstract class BaseBean implements Serializable {

    protected abstract void fromJson(JSONObject json) throws JSONException;

    private static <T extends BaseBean> T newBean(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("no public no-argument constructor: " + clazz, e);
        }
    }

    /**
     * One bean from a JSON object.
     */
    public static <T extends BaseBean> T parseBeanObject(Class<T> clazz, JSONObject json) throws JSONException {
        T bean = newBean(clazz);
        bean.fromJson(json);
        return bean;
    }

    /**
     * One bean from JSON object text.
     */
    public static <T extends BaseBean> T parseBean(Class<T> clazz, String json) throws JSONException {
        return parseBeanObject(clazz, new JSONObject(json));
    }

    /**
     * Beans from JSON array text, in array order. Empty or absent text gives an empty list.
     */
    public static <T extends BaseBean> ArrayList<T> parseBeanList(String json, Class<T> clazz) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(parseBeanObject(clazz, array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Replaces the response's object (JSON object text) with one bean; unreadable text leaves null.
     */
    public static void parseResponse(ResponseBean response, Class<? extends BaseBean> clazz) {
        try {
            response.setObject(parseBean(clazz, String.valueOf(response.getObject())));
        } catch (JSONException e) {
            e.printStackTrace();
            response.setObject(null);
        }
    }

    /**
     * Replaces the response's object (JSON array text) with a list of beans. With emptyAsList an
     * empty or absent array gives an empty list, otherwise null.
     */
    public static void parseResponseMode(ResponseBean response, Class<? extends BaseBean> clazz, boolean emptyAsList) {
        try {
            Object object = response.getObject();
            ArrayList<? extends BaseBean> list = parseBeanList(object == null ? null : object.toString(), clazz);
            response.setObject(list.isEmpty() && !emptyAsList ? null : list);
        } catch (JSONException e) {
            e.printStackTrace();
            response.setObject(null);
        }
    }

    /**
     * Replaces the response's object (JSON object text) with the bean under field.
     */
    public static void parseResponseField(ResponseBean response, Class<? extends BaseBean> clazz, String field) {
        try {
            JSONObject json = new JSONObject(String.valueOf(response.getObject()));
            response.setObject(parseBeanObject(clazz, json.getJSONObject(field)));
        } catch (JSONException e) {
            e.printStackTrace();
            response.setObject(null);
        }
    }

    /**
     * Replaces the response's object (JSON object text) with the list of beans under key; an
     * absent key gives an empty list.
     */
    public static void parseResponseKey(ResponseBean response, Class<? extends BaseBean> clazz, String key) {
        try {
            JSONObject json = new JSONObject(String.valueOf(response.getObject()));
            JSONArray array = json.optJSONArray(key);
            response.setObject(parseBeanList(array == null ? null : array.toString(), clazz));
        } catch (JSONException e) {
            e.printStackTrace();
            response.setObject(null);
        }
    }
}
