package dk.velberel.bnet.utils;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar and date helpers of the settings screens; the rules live in {@link DateUtil}.
 */
public class DateTimeUtils {

    public static boolean areDatesSameDay(Calendar first, Calendar second) {
        // Both are compared in the app's calendar through DateUtil. The calendars' own time zones
        // are not used.
        return DateUtil.isSameDay(first.getTime(), second.getTime());
    }

    /**
     * Formats the date with the pattern in the app's language.
     */
    public static String getDateAsString(String pattern, Date date) {
        return DateUtil.datePickerDateString(date, pattern);
    }
}
