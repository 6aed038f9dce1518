package com.zalvorio.enwepoker.utils;

import java.util.Calendar;

public class CalendarHelper {

    /**
     * Number of days in month (1 to 12) of year.
     */
    public int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
