/*
 * Holds a start and an end time of day as four plain ints, with equality over all four fields and
 * text such as "9:05 - 17:30"; nothing checks that hours and minutes are in range or that the end
 * follows the start.
 */
package com.ibm.tenx.core.util;

import java.io.Serializable;

/**
 * A range of times of day, from hour and minute to hour and minute.
 */
public class TimeRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _fromHour;
    private int _fromMin;
    private int _toHour;
    private int _toMin;

    public TimeRange(int fromHour, int fromMin, int toHour, int toMin) {
        _fromHour = fromHour;
        _fromMin = fromMin;
        _toHour = toHour;
        _toMin = toMin;
    }

    public int getFromHour() {
        return _fromHour;
    }

    public int getFromMin() {
        return _fromMin;
    }

    public int getToHour() {
        return _toHour;
    }

    public int getToMin() {
        return _toMin;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeRange)) {
            return false;
        }
        TimeRange that = (TimeRange)o;
        return _fromHour == that._fromHour && _fromMin == that._fromMin && _toHour == that._toHour
            && _toMin == that._toMin;
    }

    @Override
    public int hashCode() {
        // Packs the four fields in mixed radix, so 9:30 - 17:15 gives ((9*60+30)*24+17)*60+15 =
        // 821835, and distinct in-range ranges get distinct codes.
        return ((_fromHour * 60 + _fromMin) * 24 + _toHour) * 60 + _toMin;
    }

    @Override
    public String toString() {
        return String.format("%d:%02d - %d:%02d", _fromHour, _fromMin, _toHour, _toMin);
    }
}
