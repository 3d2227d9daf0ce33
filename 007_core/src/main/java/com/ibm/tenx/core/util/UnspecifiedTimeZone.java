package com.ibm.tenx.core.util;

import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

import java.util.Date;

/**
 * A time zone known only from what a browser reports: its raw offset from GMT, its daylight
 * saving offset and the days of the year on which daylight saving time begins and ends. It has
 * no zone ID of its own.
 */
public class UnspecifiedTimeZone extends TimeZone {

    private static final long serialVersionUID = 1L;

    private int _rawOffset;
    private int _dstOffset;
    private int _dstBegins;
    private int _dstEnds;

    /**
     * @param rawOffset the offset from GMT outside daylight saving time, in milliseconds
     * @param dstOffset the amount added during daylight saving time, in milliseconds (0 for none)
     * @param dayOfYearDstBegins the day of the year (1 to 366) daylight saving time begins, or 0
     *          or less for none
     * @param dayOfYearDstEnds the day of the year (1 to 366) daylight saving time ends, or 0 or
     *          less for none; a day before the beginning means daylight saving time spans the
     *          turn of the year, as in the southern hemisphere
     */
    public UnspecifiedTimeZone(int rawOffset, int dstOffset, int dayOfYearDstBegins, int dayOfYearDstEnds) {
        // Every instance shares this ID, so equality goes by the offsets and days instead.
        super("Unspecified");
        _rawOffset = rawOffset;
        _dstOffset = dstOffset;
        _dstBegins = dayOfYearDstBegins;
        _dstEnds = dayOfYearDstEnds;
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
        // Dates before the common era, and zones without daylight saving, get the raw offset only.
        if (era == GregorianCalendar.AD && useDaylightTime()) {
            // A GMT calendar only turns the date into a day of the year, so no zone offset can
            // shift it to a neighbouring day.
            GregorianCalendar cal = new GregorianCalendar(TimeZone.GMT_ZONE);
            cal.clear();
            cal.set(year, month, day);
            if (isDaylightSavingDay(cal.get(GregorianCalendar.DAY_OF_YEAR))) {
                return _rawOffset + _dstOffset;
            }
        }
        return _rawOffset;
    }

    @Override
    public void setRawOffset(int offsetMillis) {
        _rawOffset = offsetMillis;
    }

    @Override
    public int getRawOffset() {
        return _rawOffset;
    }

    @Override
    public int getDSTSavings() {
        return useDaylightTime() ? _dstOffset : 0;
    }

    @Override
    public boolean useDaylightTime() {
        // Equal begin and end days would make isDaylightSavingDay true for every day, so they
        // count as no daylight saving.
        return _dstOffset != 0 && _dstBegins > 0 && _dstEnds > 0 && _dstBegins != _dstEnds;
    }

    @Override
    public boolean inDaylightTime(Date date) {
        if (!useDaylightTime()) {
            return false;
        }
        // the day of the year in local standard time
        GregorianCalendar cal = new GregorianCalendar(TimeZone.GMT_ZONE);
        // Adding the raw offset gives the local standard day: 02:00Z on 1 January at -3 h is still
        // 31 December.
        cal.setTimeInMillis(date.getTime() + _rawOffset);
        return isDaylightSavingDay(cal.get(GregorianCalendar.DAY_OF_YEAR));
    }

    private boolean isDaylightSavingDay(int dayOfYear) {
        // The begin day is inclusive and the end day exclusive. With begin 280 and end 50 the span
        // wraps to days 280 to 366 and 1 to 49.
        if (_dstBegins < _dstEnds) {
            return dayOfYear >= _dstBegins && dayOfYear < _dstEnds;
        }
        return dayOfYear >= _dstBegins || dayOfYear < _dstEnds;
    }

    @Override
    public boolean hasSameRules(TimeZone other) {
        if (!(other instanceof UnspecifiedTimeZone)) {
            return false;
        }
        UnspecifiedTimeZone that = (UnspecifiedTimeZone)other;
        // The days are compared only when daylight time is in use, so zones that do not use their
        // day fields still match.
        return _rawOffset == that._rawOffset && getDSTSavings() == that.getDSTSavings()
            && (!useDaylightTime() || (_dstBegins == that._dstBegins && _dstEnds == that._dstEnds));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnspecifiedTimeZone && hasSameRules((UnspecifiedTimeZone)o);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: getDSTSavings is 0 whenever daylight time is off, and the days
        // are left out of the hash.
        return _rawOffset * 31 + getDSTSavings();
    }
}
