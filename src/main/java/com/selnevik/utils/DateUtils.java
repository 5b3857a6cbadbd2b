package com.selnevik.utils;

import com.selnevik.database.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on the phone's clock and time zone. Stamps are Unix times in seconds, as the hub
 * gives them; getFormatedDateTime takes the cloud's and the app's own in milliseconds.
 */
public class DateUtils {

    /**
     * Formats a stamp in seconds with pattern in the phone's time zone.
     */
    public static String stampToDate(String stamp, String pattern) {
        long seconds = Long.parseLong(stamp.trim());
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * A stamp in milliseconds (as the app stamps a new comment) formatted with pattern in the
     * phone's time zone; "" when there is no stamp (a cloud list entry without the time).
     */
    public static String getFormatedDateTime(String stamp, String pattern) {
        if (stamp == null || stamp.trim().length() == 0) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(stamp.trim())));
    }

    /**
     * Parses date with pattern and returns its stamp in seconds as text.
     */
    public static String dateToStamp(String date, String pattern) {
        try {
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(date);
            return String.valueOf(d.getTime() / 1000);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of " + pattern + ": " + date, e);
        }
    }

    /**
     * Whether date, as "yyyy-M-d", is today.
     */
    public static boolean IsToday(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        Date d = format.parse(date);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(d).equals(day.format(new Date()));
    }

    /** Today as "yyyyMMdd". */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The month of today, 1 to 12. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Number of days of a month (1 to 12) in a year. */
    public static int getDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The day one year after date, as "yyyy-MM-dd". */
    public static String getYearAfter(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** The day one month after date, as "yyyy-MM-dd". */
    public static String getMonthAfter(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Whether a shared device may be used now under its share limits: the period
     * "yyyyMMdd-yyyyMMdd" must include today, the time "HHMM-HHMM" must include the current
     * minute, and the days (1 = Monday ... 7 = Sunday, e.g. "135") must include today. An empty
     * limit does not restrict; a limit that cannot be read refuses.
     */
    public static boolean myChecAuthDate(Account ac) {
        Date now = new Date();
        String period = ac.getmPeriod();
        if (period != null && period.length() != 0) {
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            if (!inRange(period, today)) {
                return false;
            }
        }
        String time = ac.getmTime();
        if (time != null && time.length() != 0) {
            String minute = new SimpleDateFormat("HHmm", Locale.US).format(now);
            if (!inRange(time, minute)) {
                return false;
            }
        }
        String day = ac.getmDay();
        if (day != null && day.length() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // Calendar counts Sunday = 1 ... Saturday = 7; the share days count Monday = 1.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0) {
                weekDay = 7;
            }
            if (day.indexOf((char) ('0' + weekDay)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether value lies in range "start-end" (inclusive); all three are digit strings of the same
     * length.
     */
    private static boolean inRange(String range, String value) {
        int dash = range.indexOf("-");
        if (dash < 0) {
            return false;
        }
        String start = range.substring(0, dash).trim();
        String end = range.substring(dash + 1).trim();
        if (start.length() != value.length() || end.length() != value.length()) {
            return false;
        }
        return start.compareTo(value) <= 0 && value.compareTo(end) <= 0;
    }
}
