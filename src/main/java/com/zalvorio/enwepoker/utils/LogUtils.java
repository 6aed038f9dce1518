package com.zalvorio.enwepoker.utils;

import android.util.Log;

/**
 * Debug log. Turn enabled off to silence every call.
 */
public final class LogUtils {

    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
