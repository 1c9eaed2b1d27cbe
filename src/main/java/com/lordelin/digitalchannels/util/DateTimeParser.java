package com.lordelin.digitalchannels.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch times and the backend's ISO date-times ("yyyy-MM-dd'T'HH:mm:ss", anything after
 * the seconds such as fractions or a zone is ignored, a bare "yyyy-MM-dd" is accepted) for
 * display, in the format each method's name gives. Input that does not parse gives "".
 */
public class DateTimeParser {

    private static final String[] ISO_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    public static String parseStartTimeddMMyyyyhhmmss(long millis) {
        return format(new Date(millis), "dd.MM.yyyy hh:mm:ss");
    }

    public static String parseStartTimeddMMyyyy(String isoDate) {
        return format(parseStringToDate(isoDate), "dd.MM.yyyy");
    }

    public static String parseStartTimeddMMyyyyHHmm(String isoDate) {
        return format(parseStringToDate(isoDate), "dd.MM.yyyy HH:mm");
    }

    public static String parseDDmmYYFromISOString(String isoDate) {
        return format(parseStringToDate(isoDate), "dd.MM.yy");
    }

    /**
     * The date in the device's time zone, or null when the string is null or does not parse.
     */
    public static Date parseStringToDate(String isoDate) {
        if (isoDate == null) {
            return null;
        }
        for (String pattern : ISO_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setLenient(false);
            try {
                return parser.parse(isoDate.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
