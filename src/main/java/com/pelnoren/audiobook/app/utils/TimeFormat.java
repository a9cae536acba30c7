/*
 * Static helpers that turn epoch timestamps into display strings: relative "time ago" labels, VIP
 * expiry text, fixed-pattern dates, mm:ss durations and HH:mm:ss countdowns, plus same-day checks.
 * Most relative results are measured against the server-clock estimate from BaseConfig.app(), so
 * that config must be ready before these methods are called. How seconds are told apart from
 * milliseconds differs by method: a 10-digit decimal length, a comparison with 1500000000000, or
 * an unconditional multiply by 1000. No state is kept between calls, and each call builds its own
 * SimpleDateFormat.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 时间转化标准格式工具类 {@link TimeFormat}
 * </p>
 */

public class TimeFormat {

    /**
     * 根据给出的时间与服务端时间，计算时间差并格式化。
     * <p>
     * times:10位（秒）或13位（毫秒）
     */
    public static String getCommonFormatTime(Context context, final long times) {
        //获取当前时间
        long serverTimeMillis = TimeFormat.getServerTimeMillisByLocal();
        // The overload below is passed the current server estimate, so callers that already hold a
        // reference time can call it directly to get consistent results.
        return getCommonFormatTime(context, times, serverTimeMillis);
    }

    /**
     * 根据给出的时间，计算与serverTimeMillis的时间差并格式化：
     * 超过一年显示年月，7天以上显示月日，其余显示几天前、几小时前、几分钟前或刚刚。
     * <p>
     * times:10位（秒）或13位（毫秒）
     */
    public static String getCommonFormatTime(Context context, final long times, long serverTimeMillis) {
        String result = "";
        long time = times;

        long serverTime = serverTimeMillis;
        //如果传入的是10位数
        if (String.valueOf(time).length() == 10) {
            time *= 1000;
        }
        if (String.valueOf(serverTime).length() == 10) {
            serverTime *= 1000;
        }
        // Non-positive or future timestamps yield an empty string instead of a negative elapsed
        // label.
        if (time <= 0 || time > serverTime) {
            return result;
        }
        long elapsedTime = serverTime - time;

        // 31449600000 ms is 364 days (52 weeks), so the year branch already takes over at day 364,
        // before the day-based branch can see it.
        int elapsedTimeWithYear = (int) (elapsedTime / 31449600000L);
        int elapsedTimeWithDay = (int) (elapsedTime / 86400000L);
        int elapsedTimeWithHour = (int) (elapsedTime / 3600000L);
        int elapsedTimeWithMinute = (int) (elapsedTime / 60000L);
        // The first matching branch wins, and every non-negative elapsed value falls into one of
        // them. For example, 3 h 20 min (12000000 ms) gives day 0 and hour 3, so the hour label
        // shows 3, while 5 minutes gives the "just" label.
        if (elapsedTimeWithYear > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.time_format_month_year_slashes), Locale.getDefault());
            result = sdf.format(new Date(time));
        }  else if (7 <= elapsedTimeWithDay && elapsedTimeWithDay < 365) {                                       //7天 - 365天
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.time_format_month_day_slashes), Locale.getDefault());
            result = sdf.format(new Date(time));
        } else if (1 <= elapsedTimeWithDay && elapsedTimeWithDay < 7) {                                          // 1天- 7天
            result = context.getString(R.string.time_format_elapsed_day, elapsedTimeWithDay);
        } else if (1 <= elapsedTimeWithHour && elapsedTimeWithHour < 24) {                                        //1小时 - 24 小时
            result = context.getString(R.string.time_format_elapsed_hour, elapsedTimeWithHour);
        } else if (10 <= elapsedTimeWithMinute && elapsedTimeWithMinute < 60) {                                   //10分钟 - 60分钟
            result = context.getString(R.string.time_format_elapsed_minute, elapsedTimeWithMinute);
        } else if (elapsedTimeWithMinute < 10) {                                                                  // < 10分钟
            result = context.getString(R.string.time_format_elapsed_just);
        }

        return result;
    }

    /**
     * 格式化书架页面的时间
     *
     * @param context
     * @param times
     * @return
     */
    public static String getLibFormatTime(Context context, final long times) {
        // Uses coarser buckets than getCommonFormatTime: every whole day is shown as a day count
        // with no upper limit (40 days shows 40), and anything under an hour is shown as the
        // "just" label.
        String result = "";
        long time = times;
        //如果传入的是10位数
        if (String.valueOf(time).length() == 10) {
            time *= 1000;
        }
        long serverTime = getServerTimeMillisByLocal();
        if (String.valueOf(serverTime).length() == 10) {
            serverTime *= 1000;
        }
        if (time <= 0 || time > serverTime) {
            return result;
        }
        long elapsedTime = serverTime - time;

        int elapsedTimeWithDay = (int) (elapsedTime / 86400000L);
        int elapsedTimeWithHour = (int) (elapsedTime / 3600000L);
        int elapsedTimeWithMinute = (int) (elapsedTime / 60000L);

        if (1 <= elapsedTimeWithDay) {                                          // 1天
            result = context.getString(R.string.time_format_elapsed_day, elapsedTimeWithDay);
        } else if (1 <= elapsedTimeWithHour && elapsedTimeWithHour < 24) {                                        //1小时 - 24 小时
            result = context.getString(R.string.time_format_elapsed_hour, elapsedTimeWithHour);
        } else if (elapsedTimeWithMinute < 60) {                                   // < 60分钟
            result = context.getString(R.string.time_format_elapsed_just);
        }

        return result;
    }

    /**
     * 过期时间显示
     * 已过期、今日过期、10天以内显示剩余天数，否则显示到期日期（yyyy-MM-dd）
     *
     * @param context
     * @param vipExpiryTime
     * @return
     */
    public static String getVipExpiry(Context context, final long vipExpiryTime) {
        if (context == null) {
            return "";
        }
        String result = "";
        // The input is always taken as seconds, with no digit-length check.
        long expiryTime = vipExpiryTime * 1000;
        long serverTimeMillis = getServerTimeMillisByLocal();
        long remainingTime = expiryTime - serverTimeMillis;
        // 86400000 ms is one day and 864000000 ms is ten days. For example, 3.5 days remaining
        // (302400000 ms) truncates to 3 in the day label, and exactly one day remaining still
        // counts as expiring today.
        if (remainingTime <= 0) {
            result = context.getString(R.string.vip_invalid);
        } else if (remainingTime <= 86400000L) {
            result = context.getString(R.string.vip_invalid_today);
        } else if (remainingTime <= 864000000L) {   //剩余10天内时候显示剩余几天
            result = context.getString(R.string.vip_invalid_day, (int) (remainingTime / 86400000L));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is
            // formatted directly without wrapping it in a Date.
            result = context.getString(R.string.vip_invalid_time, sdf.format(expiryTime));
        }
        return result;
    }

    /**
     * 获取VIP到期时间
     *
     * @param vipExpiryTime
     * @return
     */
    public static String getVipExpiry2(final long vipExpiryTime) {
        String result = "";
        // The input is taken as seconds and formatted in the default time zone, and 0 still
        // produces a date.
        long expiryTime = vipExpiryTime * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        result = sdf.format(expiryTime);
        return result;
    }

    /**
     * @param times  为空或长度不是10位或者13位,返回空字符串,否则按格式返回.
     * @param dpData 格式化成
     * @return 返回格式化的时间.
     */
    public static String getTime(String times, String dpData) {
        // The length filter runs before parsing, so, for example, a 9-digit value is rejected here
        // rather than being misread.
        if (TextUtils.isEmpty(times) || (!(times.length() == 10) && !(times.length() == 13))) {
            return "";
        }

        long time = 0;
        try {
            // A string that cannot be parsed leaves time at 0, which the next check turns into an
            // empty result.
            time = Long.parseLong(times);
        } catch (NumberFormatException e) {
        }

        if (time <= 0) {
            return "";
        }

        if (times.length() == 10) {
            time = time * 1000;
        }

        Date date = new Date(time);
        String rlt = "";
        try {
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, and the
            // result stays empty.
            rlt = new SimpleDateFormat(dpData, Locale.getDefault()).format(date);
        } catch (Exception e) {
        }

        return rlt;
    }

    public static String getNowTime(String dpData) {
        // Uses the device clock rather than the server estimate; the 13-digit millisecond value
        // passes the length filter unchanged.
        long time = System.currentTimeMillis();
        return getTime(time, dpData);
    }

    /**
     * @param times  为空或长度不是10位或者13位,返回空字符串,否则按格式返回.
     * @param dpData 格式化成
     * @return 返回格式化的时间.
     */
    public static String getTime(long times, String dpData) {
        // The digit count of the decimal form picks the unit, so 1700000000 is treated as seconds
        // and 1700000000000 as milliseconds.
        return getTime(String.valueOf(times), dpData);
    }

    /**
     * 按本地时间推算的服务端时间,单位：秒
     *
     * @return
     */
    public static long getServerTimeByLocal() {
        // Returns seconds, while getServerTimeMillisByLocal returns milliseconds, so callers must
        // compare against the matching unit.
        return BaseConfig.app().getServerTimeByLocal();
    }

    /**
     * 按本地时间推算的服务端时间，单位：毫秒
     * @return
     */
    public static long getServerTimeMillisByLocal() {
        return BaseConfig.app().getServerTimeMillisByLocal();
    }

    /**
     * 常用时间格式
     */
    public interface Pattern {
        /**
         * Pattern strings for SimpleDateFormat and the getTime methods.
         */
        String yyyy = "yyyy";
        // yyyy-MM format
        String yyyy_MM = "yyyy-MM";
        // MM-dd format
        String MM_dd = "MM-dd";

        // MM-dd HH:mm format
        String MM_dd_hh_mm = "MM-dd HH:mm";
        String yyyy_MM_dd = "yyyy-MM-dd";
        String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
        String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
        String yyyy_MM_dd_2 = "yyyy.MM.dd";
        String yyyy_MM_dd_HH_mm_2 = "yyyy.MM.dd HH:mm";
        String mm_ss = "mm:ss";
        String HH_mm_ss = "HH:mm:ss";
        String slashes_yyyy_MM_dd_HH_mm = "yyyy/MM/dd HH:mm";
        String slashes_MM_dd_HH_mm = "MM/dd HH:mm";

        // M月 format
        String tM = "M月";
        String tMM_dd = "MM月dd日";
        String tMM_dd_hh_mm = "MM月dd日 HH:mm";
        String td = "d日";
        String HH = "HH";
        String mm = "mm";
        String ss = "ss";
        /**
         * Lowercase hh is the 12-hour clock (01-12) and uppercase HH the 24-hour clock (00-23),
         * and mm means minutes while MM means months.
         */
        String hh = "hh";
        String MM = "MM";
        String dd = "dd";
        String HH_mm = "HH:mm";

        /**
         * MM-dd HH:mm:ss.SSS，带毫秒
         */
        String MM_dd_hh_mm_ss_fff = "MM-dd HH:mm:ss.SSS";
    }

    /**
     * annotation for {@link Pattern}
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface PatternDef {
    }

    /**
     * 秒数转 分:秒
     *
     * @param ms 秒数
     * @return
     */
    public static String formatDuration(int ms) {
        // The argument is a number of seconds and minutes are not wrapped into hours: 125 gives
        // "02:05" and 3725 gives "62:05".
        int minutes = (ms / 60);
        int seconds = ms % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minutes, seconds);
    }

    // 毫秒转 分:秒
    public static String formatDurationMillisForMood(int durationMillis) {
        // Leftover milliseconds are truncated, so 125999 ms gives "02:05".
        int seconds = durationMillis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * 传入時間戳（秒），轉換成時間
     */
    public static String getCurrentTime(long currentTime) {
        Date date = new Date(1000L * currentTime); // *1000 是精確到毫秒，不乘就是精確到秒
        // With no locale given, the default locale and time zone are used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 计算剩余时间，返回分钟数（向上取整），已过期返回0
     */
    public static int getTimeLeftInMinutes(long endTimestamp) {
        // Values above 1500000000000 are treated as milliseconds and converted to seconds to match
        // getServerTimeByLocal.
        if (endTimestamp > 1500000000000L) {
            endTimestamp = endTimestamp / 1000;
        } //时间戳如果传入的是毫秒，就变成秒

        long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
        int timeLeft = 0;
        if (serverTimeByLocal <= endTimestamp) {
            // The difference is held as a double so that dividing by 60 keeps the fraction for
            // ceil. For example, 90 s left gives ceil(1.5) = 2, equal times give 0 and a past end
            // time also gives 0.
            double diff = endTimestamp - serverTimeByLocal;
            timeLeft = (int) Math.ceil(diff / 60);
        }

        return timeLeft;
    }

    /**
     * 判断传入时间戳是否是“今天”，
     * 根据服务器时间判断，并非本地时间。适用于从服务器返回的时间戳能够判断是否是“今天”
     *
     * @param timeStamp
     * @return
     */
    public static boolean isTodayByServerTime(long timeStamp) {
        // Values below 1500000000000 are treated as seconds and converted to milliseconds.
        if (timeStamp < 1500000000000L) {
            timeStamp = timeStamp * 1000;
        }

        boolean isToday = false;
        long serverTime = TimeFormat.getServerTimeMillisByLocal();
        // Two instants within 24 hours of each other fall on the same or adjacent dates, and
        // adjacent dates never share a day-of-month. So within this window, an equal %td
        // day-of-month (default time zone) means the same calendar date.
        if (Math.abs(serverTime - timeStamp) <= 86400000L) {

            try {
                String dayFromTimeStamp = String.format(Locale.getDefault(), "%1$td", timeStamp);
                String todayDay = String.format(Locale.getDefault(), "%1$td", serverTime);
                isToday = TextUtils.equals(dayFromTimeStamp, todayDay);
            } catch (Exception ignore) {
            }
        }
        return isToday;
    }

    /**
     * 判断两个时间戳是否是在同一天
     */
    public static boolean isSameDay(long currentTime, long anotherTimeStamp) {
        boolean isSameDay = false;
        // Both values must be in milliseconds because no conversion is done. As in
        // isTodayByServerTime, a matching day-of-month combined with a gap of at most 24 hours
        // means the same date.
        if (TextUtils.equals(String.format(Locale.ENGLISH, "%td", currentTime),
                String.format(Locale.ENGLISH, "%td", anotherTimeStamp))) {
            isSameDay = Math.abs(currentTime - anotherTimeStamp) > 86400000L ? false : true;
        }
        return isSameDay;
    }
    /**
     * 时间差计算，返回距time的剩余时间，格式 HH:mm:ss
     */
    public static String homeGiftTime(long time) {
        // The target is in seconds and is compared with the server estimate in seconds.
        long diff=time-TimeFormat.getServerTimeByLocal();
        String endTime;
        String s = "";
        // Each part is zero-padded to two digits and hours do not wrap into days: a difference of
        // 3725 gives "01:02:05" and 360000 gives "100:00:00".
        long second = diff % 60;
        if (second <= 9) {
            s = "0" + second;
        } else {
            s = second+"";
        }

        String m = "";
        long min = (diff / 60) % 60;
        if (min <= 9) {
            m = "0" + min;
        } else {
            m = min+"";
        }

        String h = "";
        long hour = (diff / 3600);
        if (hour <= 9) {
            h = "0" + hour;
        } else {
            h = hour+"" ;
        }

        endTime = h+":" + m + ":" + s;
        return endTime;
    }

}
