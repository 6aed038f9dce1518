/*
 * Reports the Wi-Fi MAC address, obtained through the application context in
 * TApplication.appContext, and the Build.DEVICE name. Either is replaced by "unknown" when it
 * comes back null or empty.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalvorio.enwepoker.config.TApplication;

public class DeviceInfoUtils {
    public static String getMacAddress2() {
        // TApplication.appContext must be set before the first call, since it is dereferenced
        // directly.
        WifiManager wifi = (WifiManager) TApplication.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            return "unknown";
        }
        return mac;
    }

    public static String getDeviceModel() {
        // Build.DEVICE is the device code name, not Build.MODEL.
        String model = Build.DEVICE;
        if (TextUtils.isEmpty(model)) {
            return "unknown";
        }
        return model;
    }
}
