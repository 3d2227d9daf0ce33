/*
 * Covers the date, number, time zone and locale helpers: parsing ISO 8601 and RFC 1123 dates,
 * timestamps with nanoseconds, formatting in a given zone, exact BigDecimal conversion and
 * precision and scale checks, a zone with fixed daylight-saving days, and choosing a locale from a
 * request parameter or an Accept-Language header.
 */
package com.ibm.tenx.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateAndNumberUtilTest {

    @Test
    public void parsesTheExchangedDateForms() throws ParseException {
        long t = 1580478300000L; // 2020-01-31T13:45:00Z
        assertEquals(t, DateUtil.parseDate("2020-01-31T13:45:00.000Z").getTime());
        // The same instant written with an offset in the form +01:00 or +0100, or without seconds,
        // parses to the same milliseconds.
        assertEquals(t, DateUtil.parseDate("2020-01-31T14:45:00.000+01:00").getTime());
        assertEquals(t, DateUtil.parseDate("2020-01-31T14:45+0100").getTime());
        assertEquals(t, DateUtil.parseDate("Fri, 31 Jan 2020 13:45:00 GMT").getTime());
        assertNull(DateUtil.parseDate(" "));

        Timestamp ts = DateUtil.parseTimestamp("2020-01-31T13:45:00.123456789Z");
        // The nanos keep all nine digits, while getTime holds whole milliseconds only, so
        // 123456789 ns adds 123 ms.
        assertEquals(123456789, ts.getNanos());
        assertEquals(t + 123, ts.getTime());

        String iso = DateUtil.toISO8601(new Date(t), TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata is UTC+05:30, so 13:45Z is written as 19:15 with its offset, and parsing that
        // text gives back t.
        assertEquals("2020-01-31T19:15:00.000+05:30", iso);
        assertEquals(t, DateUtil.parseDate(iso).getTime());
        assertEquals("2020-02-29", DateUtil.formatSimpleDate(DateUtil.parseDate("2020-02-29")));

        // Each input must throw ParseException: February 29 in a year that is not a leap year,
        // month 13, a day-first slash form, and hour 25.
        for (String bad : new String[] { "2019-02-29", "2020-13-01", "31/01/2020", "2020-01-31T25:00" }) {
            try {
                DateUtil.parseDate(bad);
                fail(bad);
            }
            catch (ParseException expected) {
            }
        }
    }

    @Test
    public void numbersConvertExactlyAndCheckColumnSize() {
        // The double 0.1 converts to exactly "0.1", not to its full binary expansion.
        assertEquals(new BigDecimal("0.1"), NumberUtil.toBigDecimal(0.1d));
        assertEquals(new BigDecimal("1500"), NumberUtil.toBigDecimal(" 1.5E3 ").stripTrailingZeros().setScale(0));
        assertNull(NumberUtil.toBigDecimal("abc", false));
        try {
            NumberUtil.toBigDecimal("abc");
            fail();
        }
        catch (BaseRuntimeException expected) {
        }
        // With precision 5 and scale 2, at most three integer digits fit: 999.99 passes and 1000
        // fails. 1.500 passes although it is written with three decimals, while 1.234 fails.
        assertTrue(NumberUtil.isValidBigDecimal(new BigDecimal("999.99"), 5, 2));
        assertTrue(NumberUtil.isValidBigDecimal(new BigDecimal("1.500"), 5, 2));
        assertFalse(NumberUtil.isValidBigDecimal(new BigDecimal("1000"), 5, 2));
        assertFalse(NumberUtil.isValidBigDecimal(new BigDecimal("1.234"), 5, 2));
        // Numbers compare by value across types: Integer 1 equals Long 1, and 2 sorts before
        // BigDecimal 10.
        assertTrue(ObjectUtil.equals(1, 1L));
        assertTrue(ObjectUtil.compareTo(2, new BigDecimal("10")) < 0);
    }

    @Test
    public void browserTimeZoneAppliesDaylightSavingAcrossTheYearEnd() {
        // southern hemisphere: UTC-3 standard, +1 h from day 280 to day 50 of the next year
        UnspecifiedTimeZone tz = new UnspecifiedTimeZone(-3 * 3600000, 3600000, 280, 50);
        // The instant lies after day 280 of the previous year and before day 50, so daylight time
        // applies and the offset is -3 h + 1 h = -2 h. May 20 falls outside that span and gets -3
        // h.
        assertTrue(tz.inDaylightTime(new Date(1577880000000L)));  // 2020-01-01T12:00Z
        assertFalse(tz.inDaylightTime(new Date(1590000000000L))); // 2020-05-20
        assertEquals(-2 * 3600000, tz.getOffset(1577880000000L));
        assertEquals(-3 * 3600000, tz.getOffset(1590000000000L));
    }

    @Test
    public void requestLocaleComesFromParameterOrAcceptLanguage() {
        assertEquals(Locale.FRANCE, LocaleUtil.getDefaultLocale("fr-FR", "de"));
        // With no parameter, "xx-!" at q=1 is not a usable tag, so the choice falls to de-AT at
        // 0.8 ahead of nl at 0.5, and the expected result is Locale.GERMANY.
        assertEquals(Locale.GERMANY, LocaleUtil.getDefaultLocale(null, "nl;q=0.5, de-AT;q=0.8, xx-!;q=1"));
        assertEquals(new Locale("nl"), LocaleUtil.getDefaultLocale("bad locale!", "nl"));
        assertNull(LocaleUtil.getDefaultLocale(null, null));
    }
}
