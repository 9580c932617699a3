/*
 * Formats a Date as a time of day, HH:MM:SS, or as a date, YYYY-MM-DD, through a Calendar in the
 * default time zone and locale. Fields below 10 get a leading zero.
 */
package com.braberix.util;

import java.util.Calendar;
import java.util.Date;

public class TimestampStrings {
    public static String formatTime(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        // For example, 9:05:07 gives "09:05:07".
        return (hours<10 ? "0" : "") +
                hours + ":" +
                (minutes<10 ? "0" : "") + 
                minutes + ":" + 
                (seconds<10 ? "0" : "") + 
                seconds;
    }
    
    public static String formatDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1; // January is 0
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Only years below 10 are padded, so year 7 gives "07" and year 123 stays "123".
        return (year<10 ? "0" : "") +
                year + "-" +
                (month<10 ? "0" : "") + 
                month + "-" + 
                (day<10 ? "0" : "") + 
                day;
    }
}
