package com.torverel.installer.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers for the chart requests.
 */
public class DateTimeUtil {

    /**
     * @param yyyyMMdd any day of the month, e.g. "20240215"
     * @return the last day of that month as yyyyMMdd, e.g. "20240229"
     */
    public static String getLastDayOfMonth(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%04d%02d%02d", year, month, lastDay);
    }
}
