package com.dortevik.chat.utils;

import android.content.Context;

import com.dortevik.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the chat: the day header of a message (a fixed-format key, shown as Today /
 * Yesterday / the date), the time of a message and the short time of the conversation list.
 * Timestamps are in milliseconds.
 */
public final class DateFormatManger {

    private static final String HEADER_PATTERN = "dd MMM yyyy";

    private DateFormatManger() {
    }

    /** Day key of a message, e.g. "05 Mar 2024"; equal for all messages of one day. */
    public static String getChatHeader(long timestamp) {
        return new SimpleDateFormat(HEADER_PATTERN, Locale.ENGLISH).format(new Date(timestamp));
    }

    /** Time of day of a message, e.g. "09:41 AM". */
    public static String getTimeOnly(long timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    /** Text of the day header row: Today, Yesterday or the date. */
    public static String manageChatHeader(long timestamp, Context context) {
        int days = daysBeforeToday(timestamp);
        if (days == 0) {
            return context.getString(R.string.today);
        } else if (days == 1) {
            return context.getString(R.string.yesterday);
        }
        return new SimpleDateFormat(HEADER_PATTERN, Locale.getDefault()).format(new Date(timestamp));
    }

    /** Same as {@link #manageChatHeader(long, Context)} for a header key made by getChatHeader. */
    public static String manageChatHeader(String header, Context context) {
        try {
            Date date = new SimpleDateFormat(HEADER_PATTERN, Locale.ENGLISH).parse(header);
            if (date != null) {
                return manageChatHeader(date.getTime(), context);
            }
        } catch (ParseException | NullPointerException ignored) {
            // not a header key: shown as it is
        }
        return header;
    }

    /** Last-message time of the conversation list: the time today, Yesterday, else the date. */
    public static String getTimeAgo(long timestamp, Context context) {
        if (timestamp <= 0) {
            return "";
        }
        int days = daysBeforeToday(timestamp);
        if (days <= 0) {
            return getTimeOnly(timestamp);
        } else if (days == 1) {
            return context.getString(R.string.yesterday);
        }
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date(timestamp));
    }

    private static int daysBeforeToday(long timestamp) {
        Calendar today = startOfDay(System.currentTimeMillis());
        Calendar day = startOfDay(timestamp);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    private static Calendar startOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
