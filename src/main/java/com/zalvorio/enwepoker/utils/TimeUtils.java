/*
 * Formats the current date as day/month/year in the default time zone and turns a millisecond
 * duration into a short hours-and-minutes label.
 */
package com.zalvorio.enwepoker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    // 获取当前日期
    public static String getCurrentDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String s = sdf.format(date);
        return s;
    }

    public static String formatDuration(long duration) {
        int seconds = (int) ((duration / 1000) % 60);
        int minutes = (int) ((duration / 1000 / 60) % 60);
        int hours = (int) (duration / 1000 / 60 / 60);
        // Seconds are dropped and any duration under one minute shows "1min". E.g. 3,900,000 ms is
        // 65 minutes, giving "1h5min", and 7,200,000 ms gives "2h".
        if (hours == 0) {
            if (minutes == 0) {
                return "1min";
            } else {
                return minutes + "min";
            }
        } else {
            if (minutes == 0) {
                return hours + "h";
            } else if (hours < 1) {
                return "1min";
            } else {
                return hours + "h" + minutes + "min";
            }
        }
    }


}
