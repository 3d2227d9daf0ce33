package com.ibm.tenx.ws.client.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date parsing and formatting in the forms exchanged with the web services: simple dates
 * ("2020-01-31"), ISO 8601 date-times ("2020-01-31T13:45:00.000+01:00", also with "Z", "+0100",
 * a space instead of "T", no seconds or fraction, or no offset) and HTTP dates
 * ("Fri, 31 Jan 2020 12:45:00 GMT").
 */
public class DateUtil {

    /**
     * The ISO 8601 form written by toISO8601.
     */
    public static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Also the form written by formatSimpleDate.
     */
    public static final String SIMPLE_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Months and days may have one digit, so "2020-1-5" is accepted.
     */
    private static final Pattern SIMPLE_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    /**
     * Groups 1 to 3 are the date, 4 and 5 the hour and minute, 6 the optional seconds, 7 a
     * fraction of up to nine digits after '.' or ',', and 8 the offset: "Z", "+hh", "+hhmm" or
     * "+hh:mm".
     */
    private static final Pattern DATE_TIME = Pattern.compile(
        "(\\d{4})-(\\d{1,2})-(\\d{1,2})[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?"
        + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Other accepted forms, tried in order: RFC 1123, RFC 850, asctime and Date.toString().
     */
    private static final String[] OTHER_PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEEE, dd-MMM-yy HH:mm:ss zzz",
        "EEE MMM d HH:mm:ss yyyy",
        "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    protected DateUtil() {
    }

    /**
     * Formats the date as yyyy-MM-dd in the default time zone.
     */
    public static String formatSimpleDate(Date date) {
        if (date == null) {
            return null;
        }
        // A new format on every call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(SIMPLE_DATE_PATTERN).format(date);
    }

    /**
     * Formats the date in ISO 8601 with milliseconds and offset, in the default time zone.
     */
    public static String toISO8601(Date date) {
        return toISO8601(date, TimeZone.getDefault());
    }

    /**
     * Formats the date in ISO 8601 with milliseconds and offset, in the given time zone.
     */
    public static String toISO8601(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // XXX writes a zero offset as "Z", so a date in GMT gives "2020-01-31T12:45:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Parses any of the accepted forms (see the class comment). A form without an offset is read
     * in the default time zone. Null or blank text gives null.
     * 
     * @throws ParseException if the text is in none of the accepted forms or names an invalid date
     */
    public static Date parseDate(String s) throws ParseException {
        Timestamp ts = parseTimestamp(s);
        return ts == null ? null : new Date(ts.getTime());
    }

    /**
     * Like parseDate, but keeps a fraction of a second beyond milliseconds in the nanoseconds, so
     * "2020-01-31 13:45:00.123456789" keeps all nine digits.
     */
    public static Timestamp parseTimestamp(String s) throws ParseException {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        s = s.trim();

        // A date alone is midnight in the default time zone.
        Matcher m = SIMPLE_DATE.matcher(s);
        if (m.matches()) {
            Calendar cal = newCalendar(TimeZone.getDefault(), m);
            return new Timestamp(cal.getTimeInMillis());
        }

        m = DATE_TIME.matcher(s);
        if (m.matches()) {
            TimeZone tz = TimeZone.getDefault();
            String offset = m.group(8);
            if (offset != null) {
                if (offset.equals("Z")) {
                    tz = TimeZone.getTimeZone("GMT");
                }
                else {
                    // Builds a custom zone id: "+0530" gives "GMT+05:30", "+05" gives "GMT+05:00"
                    // and "-08:00" gives "GMT-08:00".
                    String digits = offset.substring(1).replace(":", "");
                    String id = "GMT" + offset.charAt(0) + digits.substring(0, 2)
                        + ":" + (digits.length() > 2 ? digits.substring(2) : "00");
                    tz = TimeZone.getTimeZone(id);
                }
            }
            // The date is checked first; hour, minute and second are set after and range-checked
            // the same way.
            Calendar cal = newCalendar(tz, m);
            setField(cal, Calendar.HOUR_OF_DAY, m.group(4), 0, 23, s);
            setField(cal, Calendar.MINUTE, m.group(5), 0, 59, s);
            if (m.group(6) != null) {
                setField(cal, Calendar.SECOND, m.group(6), 0, 59, s);
            }
            // The calendar has no milliseconds set, so setNanos below supplies the whole fraction
            // of a second.
            Timestamp ts = new Timestamp(cal.getTimeInMillis());
            String fraction = m.group(7);
            if (fraction != null) {
                // Pads on the right so the digits are read as fractions: ".5" becomes 500000000
                // nanoseconds and ".123" becomes 123000000.
                while (fraction.length() < 9) {
                    fraction += "0";
                }
                ts.setNanos(Integer.parseInt(fraction));
            }
            return ts;
        }

        for (String pattern : OTHER_PATTERNS) {
            // Locale.US so English day and month names are read whatever the default locale.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so out-of-range values such as "32 Jan" fail and the next form is
            // tried; the first form that parses wins.
            format.setLenient(false);
            try {
                return new Timestamp(format.parse(s).getTime());
            }
            catch (ParseException e) {
                // try the next form
            }
        }

        throw new ParseException("Unable to parse date: " + s, 0);
    }

    private static Calendar newCalendar(TimeZone tz, Matcher m) throws ParseException {
        Calendar cal = new GregorianCalendar(tz);
        // Cleared so that fields not set here, such as hours and milliseconds, are zero rather
        // than the current time.
        cal.clear();
        // Non-lenient so an impossible day, such as February 30, fails instead of rolling into the
        // next month.
        cal.setLenient(false);
        String s = m.group(0);
        // Year 0000 is rejected; the regex allows at most four digits.
        setField(cal, Calendar.YEAR, m.group(1), 1, 9999, s);
        setField(cal, Calendar.MONTH, m.group(2), 1, 12, s);
        setField(cal, Calendar.DAY_OF_MONTH, m.group(3), 1, 31, s);
        try {
            cal.getTimeInMillis(); // checks the day against the month
        }
        catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: " + s, 0);
        }
        return cal;
    }

    private static void setField(Calendar cal, int field, String value, int min, int max, String s)
            throws ParseException {
        // The value comes from regex digit groups, so parseInt cannot fail here.
        int n = Integer.parseInt(value);
        if (n < min || n > max) {
            throw new ParseException("Invalid date: " + s, 0);
        }
        // Calendar months are zero-based, so "01" is stored as 0, January; the range above is
        // checked on the one-based value.
        if (field == Calendar.MONTH) {
            n--;
        }
        cal.set(field, n);
    }
}
