/*
 * Computes day bounds with a Calendar in the default time zone and time-stamp formats. getDayLast
 * builds on getDayFirst. DayOrTimeFormat tries the full date-time pattern and falls back to a bare
 * day, so a day-only string parses as that day's midnight.
 */
package kd.drp.mem.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /** 00:00:00.000 of the given day (null for null). */
    public static Date getDayFirst(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone and locale, so the day bounds follow the server's clock.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 23:59:59.999 of the given day (null for null). */
    public static Date getDayLast(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(getDayFirst(date));
        // Takes the next midnight minus one millisecond, which stays correct on days that are not
        // 24 hours long.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /**
     * A new (not thread-safe) format that writes "yyyy-MM-dd HH:mm:ss" (clock-in times) and reads
     * that form or a bare day "yyyy-MM-dd" (the clock-in day the sign-in form passes on).
     */
    public static SimpleDateFormat getDateformat() {
        return new DayOrTimeFormat();
    }

    private static class DayOrTimeFormat extends SimpleDateFormat {
        private static final long serialVersionUID = 1L;

        DayOrTimeFormat() {
            super(DATE_TIME);
            // Strict parsing rejects values out of range, such as a thirteenth month, instead of
            // rolling them over.
            setLenient(false);
        }

        @Override
        public Date parse(String text, ParsePosition pos) {
            // DateFormat.parse(String) calls this method, so plain parse calls get the fallback
            // too.
            int start = pos.getIndex();
            Date d = super.parse(text, pos);
            if (d != null) {
                return d;
            }
            // Resets the position and clears the error index left by the failed attempt, so the
            // day pattern starts from the same place.
            pos.setIndex(start);
            pos.setErrorIndex(-1);
            // A new day format is built for each fallback.
            SimpleDateFormat day = new SimpleDateFormat(DATE);
            day.setLenient(false);
            return day.parse(text, pos);
        }
    }
}
