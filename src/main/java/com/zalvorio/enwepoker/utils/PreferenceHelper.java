/*
 * A lazy singleton around one private SharedPreferences file. The getters pass defaults straight
 * through, and each put or remove commits one key with apply, so a read right after a write
 * already sees the new value in memory.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvorio.enwepoker.config.TApplication;

/**
 * One SharedPreferences file for the app, opened on TApplication.appContext, so it needs no
 * Context from the caller but only works after the Application has been created.
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "enwepoker_config";
    /**
     * Created on the first getInstance; that method is synchronized, so concurrent callers share
     * one instance.
     */
    private static PreferenceHelper instance;

    private final SharedPreferences sp;

    private PreferenceHelper() {
        sp = TApplication.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // caller never blocks and a failed disk write is not reported.
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Longs can be stored here, but this class offers no getter for them.
     */
    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // Removing a key that is not stored changes nothing.
        sp.edit().remove(key).apply();
    }
}
