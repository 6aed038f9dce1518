/*
 * Reads two facts about the running app: its version name from the package manager for its own
 * package, and a process name from the Linux proc file system. Both catch failures and print the
 * stack trace, returning an empty string or null instead of throwing.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppInfoUtils {
    public static String getVersionName(Context context){
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks for basic package info only; an unknown package lands in the catch and
            // the initial empty string is returned.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getProcessName(int pid){
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the command line with NUL-separated arguments; readLine
            // returns it up to any line break, and trim strips trailing NULs because trim removes
            // every char at or below a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)){
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable){
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null){
                    reader.close();
                }
            } catch (IOException exception){
                exception.printStackTrace();
            }
        }

        // Reached only after an exception; an empty file instead makes readLine return null, which
        // is returned above.
        return null;
    }
}
