/*
 * Thin wrappers over Date and Calendar: now and getTirms read the clock, date2Str formats in the
 * database pattern, and getYear extracts the year.
 */
package sea.sailfish.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具；数据库里的日期格式为yyyy-MM-dd HH:mm:ss
 */
public class DateUitls {

    public static Date now() {
        return new Date();
    }

    /**
     * 当前时间的毫秒数
     */
    public static long getTirms() {
        return System.currentTimeMillis();
    }

    public static String getCurDateStr() {
        return date2Str(now());
    }

    public static String date2Str(Date date) {
        // A fresh formatter is made on each call rather than sharing a SimpleDateFormat, which is
        // not thread-safe; a null date gives null.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }
}
