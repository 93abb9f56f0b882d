/*
 * Converts between epoch seconds and date strings in the device's default time zone.
 */
package com.example.pdfmaster.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间都以秒为单位
 */
public class DateUtil {

    public static long getCurrentDate() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为秒, 解析失败返回0
     */
    public static long getStringToDate(String time) {
        try {
            // Parsing reads from the start of the string and ignores any trailing text; a null
            // time throws NullPointerException, which this catch does not handle.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getDateToHourMinString(long time) {
        // Seconds are turned back into milliseconds for Date, so 3600 shows as one hour past the
        // epoch in local time.
        return new SimpleDateFormat("HH:mm").format(new Date(time * 1000));
    }

    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }
}
