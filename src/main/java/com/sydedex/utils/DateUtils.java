// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the chat server, which writes them in UTC as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", shown in the
 * device's time zone.
 */
public class DateUtils {

    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static DateUtils instance;

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * The server date (read as UTC with inputFormat) in outputFormat and the device's zone; a date
     * that does not parse is returned as it is.
     */
    public String convertDateFormat(String date, String inputFormat, String outputFormat) {
        Date parsed = parseUtc(date, inputFormat);
        if (parsed == null) {
            return date;
        }
        return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
    }

    /** Same as convertDateFormat (the adapters call it under this name). */
    public String convertDate(String date, String inputFormat, String outputFormat) {
        return convertDateFormat(date, inputFormat, outputFormat);
    }

    /**
     * How long ago a server date was, e.g. "5 minutes ago", "2 days ago", "0 minutes ago" just now;
     * "" when it does not parse.
     */
    public static String getRelativeTime(String date) {
        Date parsed = parseUtc(date, SERVER_FORMAT);
        if (parsed == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long time = Math.min(parsed.getTime(), now);
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static Date parseUtc(String date, String format) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return parser.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
