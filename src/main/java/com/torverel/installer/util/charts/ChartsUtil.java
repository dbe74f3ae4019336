/*
 * Builds axis label arrays for charts from the device clock: 96 quarter-hour times for a day, the
 * last 31 days as MM/dd, the last 12 months as yy/MM, the last five years, and the length of the
 * previous month. Each method reads its own Calendar.getInstance(), so the labels follow the local
 * date at the moment of the call, and the methods share no state.
 */
package com.torverel.installer.util.charts;

import java.util.Calendar;

/**
 * 图表坐标工具类
 *
 */
public class ChartsUtil {

    /**
     * 获取一天中每15分钟一个的时间坐标集合（共96个）
     *
     * @return String[]
     */
    public static String[] getLocalTimeOfDay() {
        String[] timeOfDay = new String[96];
        int hours = 0, mins = 0;
        // Each pass writes hours and minutes padded to two digits, then steps 15 minutes and rolls
        // to the next hour at 60, so index 0 is 00:00, index 1 is 00:15 and index 95 is 23:45.
        for (int i = 0; i < 96; i++) {
            if (hours < 10) {
                if (mins < 10) {
                    timeOfDay[i] = "0" + hours + ":0" + mins;
                } else {
                    timeOfDay[i] = "0" + hours + ":" + mins;
                }
            } else {
                if (mins < 10) {
                    timeOfDay[i] = hours + ":0" + mins;
                } else {
                    timeOfDay[i] = hours + ":" + mins;
                }
            }
            mins += 15;
            if (mins >= 60) {
                hours += 1;
                mins = 0;
            }
        }
        return timeOfDay;
    }

    /**
     * 获取日图表的坐标集合
     *
     * @return String[]
     */
    public static String[] getDayOfMonth() {
        // 下标为当前月份减1，值为上个月的天数
        int[] daysNum = {31, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30};
        Calendar cal = Calendar.getInstance();
        // Filled from the end backwards in time: the last today slots hold this month, and the
        // earlier slots hold the previous one or two months.
        String[] dayStrs = new String[31];
        int month = cal.get(Calendar.MONTH) + 1;
        String str = "";
        if (month < 10) {
            str = "0" + month;
        } else {
            str = "" + month;
        }
        int today = cal.get(Calendar.DAY_OF_MONTH), day = today;
        day = 31 - day;
        int count = 1;
        // On the 10th of April, day is 21, so indices 21 to 30 get 04/01 to 04/10.
        for (int i = day; i < 31; i++) {
            if (count < 10) {
                dayStrs[i] = str + "/0" + count;
            } else {
                dayStrs[i] = str + "/" + count;
            }
            count++;
        }
        // mon is both the previous month's number and its daysNum index, and days is the first
        // earlier day needed: on April 10 it is 31 - 21 + 1 = 11, so indices 0 to 20 get 03/11 to
        // 03/31.
        int index = 0, len = day, mon = month - 1, days = daysNum[mon] - len + 1;
        if (days >= 0) {// 该月有足够的天数可以绘图
            mon = mon > 0 ? mon : 12;
            for (int i = index; i < len; i++) {
                if (days < 10) {
                    if (mon < 10) {
                        dayStrs[i] = "0" + mon + "/0" + days;
                    } else {
                        dayStrs[i] = mon + "/0" + days;
                    }
                } else {
                    if (mon < 10) {
                        dayStrs[i] = "0" + mon + "/" + days;
                    } else {
                        dayStrs[i] = mon + "/" + days;
                    }
                }
                days++;
            }
        } else {//该月绘图天数不足，再取更前一个月的天数
            // Reached when the previous month is too short to fill len slots: on March 1, len is
            // 30, and February's 28 days fill indices 2 to 29 as 02/01 to 02/28.
            int monthDays = daysNum[mon];
            mon = mon <= 0 ? 12 : mon;
            days = 1;
            for (int i = len - monthDays; i < len; i++) {
                if (mon < 10) {
                    if (days < 10)
                        dayStrs[i] = "0" + mon + "/0" + days;
                    else
                        dayStrs[i] = "0" + mon + "/" + days;
                } else {
                    if (days < 10)
                        dayStrs[i] = mon + "/0" + days;
                    else
                        dayStrs[i] = mon + "/" + days;
                }
                days++;
            }
            // The remaining front slots take the tail of the month before that; in the March 1
            // example days is 31 - 2 + 1 = 30 and mon becomes 1, giving 01/30 and 01/31 at indices
            // 0 and 1.
            days = daysNum[month - 2] - (len - monthDays) + 1;
            mon = mon - 1 > 0 ? mon - 1 : 12;
            for (int i = index; i < len - monthDays; i++) {
                if (mon < 10) {
                    if (days < 10)
                        dayStrs[i] = "0" + mon + "/0" + days;
                    else
                        dayStrs[i] = "0" + mon + "/" + days;
                } else {
                    if (days < 10)
                        dayStrs[i] = mon + "/0" + days;
                    else
                        dayStrs[i] = mon + "/" + days;
                }
                days++;
            }
        }
        return dayStrs;
    }

    /**
     * 获取年图表的坐标集合（最近12个月，以当前月份结尾）
     *
     * @return String[]
     */
    public static String[] getMonthOfYear() {
        Calendar cal = Calendar.getInstance();
        String[] month = new String[12];
        int thisMonth = cal.get(Calendar.MONTH) + 1, firstThisYear;
        int year = cal.get(Calendar.YEAR);
        String str = year + "";
        // Keeps the characters after the first two, so a four-digit year becomes its last two
        // digits.
        str = str.substring(2);
        int count = 1;
        // Months of the previous year fill the front. In April, firstThisYear is 8: indices 8 to 11 hold
        // this year's 01 to 04, and indices 0 to 7 hold last year's 05 to 12.
        firstThisYear = 12 - thisMonth;
        for (int i = firstThisYear; i < 12; i++) {
            if (count < 10) {
                month[i] = str + "/0" + count;
            } else {
                month[i] = str + "/" + count;
            }
            count++;
        }
        str = (year - 1) + "";
        str = str.substring(2);
        // Starting at thisMonth + 1 lets the older labels run on without a gap or repeat into this
        // year's 01 at firstThisYear.
        count = thisMonth + 1;
        for (int i = 0; i < firstThisYear; i++) {
            if (count < 10) {
                month[i] = str + "/0" + count;
            } else {
                month[i] = str + "/" + count;
            }
            count++;
        }
        return month;
    }

    /**
     * 获取年对比图表的年坐标集合
     *
     * @return String[]
     */
    public static String[] getYear() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        String[] yearStrs = new String[5];
        int len = yearStrs.length;
        for (int i = 0; i < len; i++) {
            // i from 0 to 4 gives year - 4 up to year, oldest first.
            yearStrs[i] = (year - len + i + 1) + "";
        }
        return yearStrs;
    }

    /**
     * 获取月图表横坐标的数量（上个月的天数）
     *
     * @return int
     */
    public static int getMonthChartDaysNum() {
        Calendar cal = Calendar.getInstance();
        // Going back one month and then to its first day lets getActualMaximum report that month's
        // real length, so a leap-year February yields 29.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
