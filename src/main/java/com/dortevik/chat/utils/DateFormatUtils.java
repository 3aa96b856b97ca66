package com.dortevik.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions of the server's date texts (UTC) into milliseconds and into local display texts.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /** Milliseconds of a UTC date text in the given pattern; 0 when it can't be read. */
    public static long covertStringInMilliseconds(String pattern, String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(value.trim());
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Re-formats a UTC date text into the output pattern in the device's time zone. */
    public static String convertDateAccordingToTimezone(String inputPattern, String outputPattern, String value) {
        long millis = covertStringInMilliseconds(inputPattern, value);
        if (millis == 0L) {
            return value;
        }
        SimpleDateFormat output = new SimpleDateFormat(outputPattern, Locale.getDefault());
        output.setTimeZone(TimeZone.getDefault());
        return output.format(new Date(millis));
    }
}
