/*
 * Formats timestamps and durations into short display strings. getFriendlyTime sorts a millisecond
 * timestamp's age into just-now, minutes, hours, yesterday or a month-day date. formatDuration
 * renders seconds as hh:mm:ss. getDayTimeText labels a time as today or yesterday by calendar day
 * and appends the clock time, or else prints the full date. All of them use the default time zone
 * through SimpleDateFormat and Calendar.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


public class TimeUtils {


    public static String getFriendlyTime(long msec) {
        SimpleDateFormat toDateTime = new SimpleDateFormat("MM月dd日");
        try {
            long now = System.currentTimeMillis();
            long span = now - msec;
            // A future timestamp gives a negative span and also lands in this branch.
            if (span < DateUtils.MINUTE_IN_MILLIS) {
                return "刚刚";
            } else if (span < 45 * DateUtils.MINUTE_IN_MILLIS) {
                // Minutes are truncated to whole numbers, so a span of 150 000 ms gives 2.
                long minute = toMinutes(span);
                if (minute <= 0) {
                    minute = 1;
                }
                return minute + "分钟前";
            } else if (span < DateUtils.DAY_IN_MILLIS) {
                // Hours are truncated from 45 minutes up to a day, so 45 minutes gives 0, which is
                // raised to 1, and 5.9 hours gives 5.
                long hour = toHours(span);
                if (hour <= 0) {
                    hour = 1;
                }
                return hour + "小时前";
            } else if (span < 2 * DateUtils.DAY_IN_MILLIS) {
                return "昨天";
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(msec);
                Date date = calendar.getTime();
                return toDateTime.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return toDateTime.format(new Date());
        }
    }


    private static long toSeconds(long date) {
        return date / 1000L;
    }


    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }


    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }


    public static String formatDuration(long seconds) {
        try {
            // For example, 3725 s gives hour 1, 3725/60 = 62, 62 % 60 = 2 minutes, and 5 seconds,
            // printed as 01:02:05. Hours above 99 print more than two digits.
            long hour = seconds / (60 * 60);
            long min = seconds / 60 % 60;
            long sec = seconds % 60;
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } catch (Exception e) {
            e.printStackTrace();
            return seconds + "";
        }
    }


    public static String getDayTimeText(long time) {
        String type = "";
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");

        int publishYear = Integer.valueOf(format.format(date));
        // day of the year
        format = new SimpleDateFormat("D");
        int publishDay = Integer.valueOf(format.format(date));

        Date curDate = new Date(System.currentTimeMillis());
        int nowYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(curDate));
        // The day-of-year format is reused for the current time.
        int nowDay = Integer.valueOf(format.format(curDate));

        // Across a year boundary, a time on the last day of the previous year counts as yesterday
        // only on January 1.
        if (nowYear - publishYear == 1) {
            // number of days in the previous year
            int maxDay = 0;
            // Gregorian leap rule: a year divisible by 4 is a leap year unless it is a century not
            // divisible by 400, so 2000 gives 366 and 1900 gives 365.
            if ((publishYear % 4) == 0) {
                if ((publishYear % 100) == 0) {
                    if ((publishYear % 400) == 0) {
                        maxDay = 366;
                    } else {
                        maxDay = 365;
                    }
                } else {
                    maxDay = 366;
                }
            } else {
                maxDay = 365;
            }

            if (nowDay == 1 && publishDay == maxDay) {
                type = "昨天";

            }

        } else if (nowYear == publishYear) {
            // Within the same year, a day-of-year difference of 1 means yesterday and 0 means
            // today. Any other difference leaves type empty.
            if (nowDay - publishDay == 1) {
                type = "昨天";
            }
            if ((nowDay - publishDay) == 0) {
                type = "今天";
            }
        }
        // Unlabelled times get year-month-day plus hours:minutes, while labelled ones get the
        // label, a space, then hours:minutes.
        if (TextUtils.isEmpty(type)) {
            SimpleDateFormat datenew = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            type = datenew.format(date);
        } else {
            SimpleDateFormat datenew = new SimpleDateFormat("HH:mm");
            type += " " + datenew.format(date);
        }
        return type;
    }


}
