package com.ibm.tenx.core.util;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;

import java.util.Date;

/**
 * Date helpers of the platform. Parsing and the client forms (simple dates, ISO 8601) are
 * inherited from the client library's DateUtil; this class adds formatting in a platform (ICU)
 * time zone and the user's 12/24-hour preference.
 */
public class DateUtil extends com.ibm.tenx.ws.client.util.DateUtil {

    protected DateUtil() {
    }

    /**
     * Formats the date in ISO 8601 with milliseconds and offset in the given time zone (the
     * default zone if null), for example "2020-01-31T13:45:00.000+01:00".
     */
    public static String toISO8601(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // A new format is made on each call, because a SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN);
        // A null zone falls back to the JVM default zone, not to the context's zone.
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format.format(date);
    }

    /**
     * Returns true if the current context's locale shows times on a 24-hour clock.
     */
    public static boolean isTimeFormat24Hour() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Context.currentContext().getLocale());
        if (format instanceof SimpleDateFormat) {
            // Quoted literals are removed first, so letters inside quotes are not taken as hour
            // fields. H and k are the 24-hour fields; h and K are the 12-hour ones.
            String pattern = ((SimpleDateFormat)format).toPattern().replaceAll("'[^']*'", "");
            return pattern.indexOf('H') != -1 || pattern.indexOf('k') != -1;
        }
        // A format without a readable pattern counts as a 12-hour clock.
        return false;
    }
}
