/*
 * Converts between epoch timestamps held as strings, Date objects and "yyyy-MM-dd HH:mm" text,
 * with every text conversion using the device's default time zone. The formatting methods drop a
 * trailing midnight time, and dateStringToStamp adds it back when no time is given, so the two
 * round-trip. Parse failures in the string-taking methods give an empty string instead of an
 * exception.
 */
package com.fentebex.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {


    /**
     * 时间戳（精确到秒） 转换时间
     *
     * @param s s
     * @return String
     */
    public static String stampToDate(String s) {
        String res;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lt = new Long(s);
            // Seconds are scaled to milliseconds for Date; for example "60" becomes 60000 ms, one
            // minute after the epoch.
            Date date = new Date(lt * 1000L);
            res = simpleDateFormat.format(date);
            // Only an exact midnight ends in 00:00, since the last five characters are always
            // HH:mm; "2020-05-01 00:00" becomes "2020-05-01", while "2020-05-01 10:00" is kept.
            if (res.endsWith("00:00")) {
                res = res.substring(0, res.length() - 5).toString().trim();
            }
        } catch (NumberFormatException e) {
            res = "";
            e.printStackTrace();
        }


        return res;
    }

    /**
     * 时间戳（精确到毫秒） 转换时间
     *
     * @param s s
     * @return String
     */
    public static String milliSecondStampToDate(String s) {
        String res;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lt = new Long(s);
            // The value is already in milliseconds and goes to Date unscaled, so "60000" here is
            // the same instant as "60" in stampToDate.
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
            if (res.endsWith("00:00")) {
                res = res.substring(0, res.length() - 5).toString().trim();
            }
        } catch (NumberFormatException e) {
            res = "";
            e.printStackTrace();
        }


        return res;
    }

    /**
     * 时间戳（milliseconds） 转换时间
     *
     * @param m m
     * @return String
     */
    public static String mStampToDate(String m) {
        String res;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lt = new Long(m);
            // Same conversion as milliSecondStampToDate, including the midnight trimming.
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
            if (res.endsWith("00:00")) {
                res = res.substring(0, res.length() - 5).toString().trim();
            }
        } catch (NumberFormatException e) {
            res = "";
            e.printStackTrace();
        }


        return res;
    }


    /**
     * 获取时间字符串
     *
     * @param date date
     * @return String
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String res = format.format(date);
        // A Date at exactly midnight prints as the date alone.
        if (res.endsWith("00:00")) {
            res = res.substring(0, res.length() - 5).toString().trim();
        }

        return res;

    }

    /**
     * 获取时间字符串
     *
     * @param date date
     * @return String
     */
    public static String getTimeYearMonth(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 获取年
     *
     * @param date date
     * @return String
     */
    public static String getTimeYear(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(date);
    }


    /**
     * 比较两个时间大小
     *
     * @param DATE1 DATE1
     * @param DATE2 DATE2
     * @return boolean
     */
    public static boolean dateCompare(Date DATE1, Date DATE2) {
        // A null argument or two equal times give false; the result is true only when DATE2 is
        // strictly later than DATE1.
        if (DATE1 == null || DATE2 == null) {
            return false;
        }
        return DATE2.getTime() - DATE1.getTime() > 0L;
    }

    /**
     * yyyy-mm-dd转时间戳(精确到秒)
     *
     * @param s s
     * @return String
     */
    public static String dateStringToStamp(String s) {
        // Date-only input gets midnight appended, so "2020-05-01" parses as "2020-05-01 00:00"; s
        // must not be null, because this runs before the try.
        if (!s.contains(":")) {
            s = s + " 00:00";
        }
        String timeStamp;
        try {
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            Date date = sfd.parse(s);
            // Integer division truncates to whole seconds; unparseable text gives an empty string.
            timeStamp = String.valueOf(date.getTime() / 1000L);
        } catch (ParseException e) {
            timeStamp = "";
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Date转时间戳(精确到秒)
     *
     * @param date date
     * @return String
     */
    public static String dateToStamp(Date date) {
        // Going through text drops seconds and milliseconds, so a Date at 10:30:45 gives the stamp
        // for 10:30:00.
        return dateStringToStamp(getTime(date));
    }

    /**
     * 计算时间差
     *
     * @param date2 date2
     * @return String
     */
    public static String timeDifference(String date2) {
        String res;
        try {
            Date date = new Date(System.currentTimeMillis());
            // The current time is truncated to the minute, the same way dateToStamp does it.
            String date1 = dateStringToStamp(getTime(date));
            float time1 = Float.valueOf(date2);
            float time2 = Float.valueOf(date1);
            float temp = time1 - time2;
            if (temp > 0) {
                // date2 is a stamp in seconds; the gap is divided by 86400 seconds and rounded, so
                // 129600 s (1.5 days) shows as 2天 and 0.4 days shows as 0天.
                res = Math.round(temp / (24 * 60 * 60)) + "天";
            } else {
                // A stamp at or before the current minute counts as expired.
                res = "已到期";
            }
        } catch (NumberFormatException e) {
            // Non-numeric date2 gives an empty string.
            res = "";
            e.printStackTrace();
        }

        return res;
    }


}
