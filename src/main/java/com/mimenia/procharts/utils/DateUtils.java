package com.mimenia.procharts.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Date texts in Joda patterns, in the default locale and time zone.
 */
public class DateUtils {

    public static String datetimeToString(DateTime dateTime, String pattern) {
        return DateTimeFormat.forPattern(pattern).print(dateTime);
    }

    public static DateTime getDateAfterTimeStamp(int seconds) {
        return new DateTime().plusSeconds(seconds);
    }

    /**
     * Negative when date1 is earlier than date2, 0 when equal, positive when later. Both must match
     * the pattern.
     */
    public static int compareTime(String date1, String date2, String pattern) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        return formatter.parseDateTime(date1).compareTo(formatter.parseDateTime(date2));
    }

    /**
     * The date remaining days from now, e.g. "March 07, 2021".
     */
    public static String getExpireDate(float remaining) {
        return datetimeToString(new DateTime().plusSeconds((int) (remaining * 86400)), "MMMM dd, yyyy");
    }
}
