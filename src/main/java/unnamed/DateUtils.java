package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts and timestamps, in the device's time zone.
 */
public class DateUtils {

    /**
     * Pattern of dates the server sends as text.
     */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds since the epoch in the given pattern.
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "今天" or "昨天" for those days, otherwise the day in {@code dateFormat}.
     */
    public static String format(Calendar calendar, SimpleDateFormat dateFormat) {
        int daysAgo = daysAgo(calendar.getTimeInMillis());
        if (daysAgo == 0) {
            return "今天";
        } else if (daysAgo == 1) {
            return "昨天";
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * A server date (milliseconds, or "yyyy-MM-dd HH:mm:ss" text) in the given pattern. Text that
     * is neither is returned as it is.
     */
    public static String formatDate(String value, String pattern) {
        try {
            return format(parse(value), pattern);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * A server date (as in {@link #formatDate(String, String)}) as day and time: "今" or "昨"
     * plus {@code daySuffix} for those days, otherwise "MM-dd ", then the time in
     * {@code timeFormat}. With suffix "天 " and "HH:mm": "今天 14:30", "昨天 09:05",
     * "03-07 18:00".
     */
    public static String formatDayTime(String value, SimpleDateFormat timeFormat, String daySuffix) {
        long millis;
        try {
            millis = parse(value);
        } catch (ParseException e) {
            return value;
        }
        int daysAgo = daysAgo(millis);
        String day;
        if (daysAgo == 0) {
            day = "今" + daySuffix;
        } else if (daysAgo == 1) {
            day = "昨" + daySuffix;
        } else {
            day = format(millis, "MM-dd ");
        }
        return day + timeFormat.format(new Date(millis));
    }

    /**
     * The current time in milliseconds, as text, for request timestamps.
     */
    public static String getTimestampString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Whether both times fall on the same calendar day.
     */
    public static boolean isSameDay(long millis1, long millis2) {
        return format(millis1, "yyyyMMdd").equals(format(millis2, "yyyyMMdd"));
    }

    /**
     * 0 for a time today, 1 for yesterday, -1 for any other day.
     */
    private static int daysAgo(long millis) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(millis, System.currentTimeMillis())) {
            return 0;
        } else if (isSameDay(millis, yesterday.getTimeInMillis())) {
            return 1;
        }
        return -1;
    }

    private static long parse(String value) throws ParseException {
        if (value.matches("\\d+")) {
            return Long.parseLong(value);
        }
        return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(value).getTime();
    }

    /**
     * Whether d falls on the calendar day after ref.
     */
    public static boolean isNextDay(Date ref, Date d) {
        Calendar next = Calendar.getInstance();
        next.setTime(ref);
        next.add(Calendar.DAY_OF_MONTH, 1);
        return isSameDay(next.getTimeInMillis(), d.getTime());
    }
}
