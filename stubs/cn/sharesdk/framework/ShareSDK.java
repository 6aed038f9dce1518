/*
 * Stand-in for the share and sign-in service SDK (ShareSDK), which no registry serves: hands out one
 * Platform per platform name (Wechat.NAME, QQ.NAME, ...).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        synchronized (platforms) {
            Platform platform = platforms.get(name);
            if (platform == null) {
                platform = new Platform(name);
                platforms.put(name, platform);
            }
            return platform;
        }
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
