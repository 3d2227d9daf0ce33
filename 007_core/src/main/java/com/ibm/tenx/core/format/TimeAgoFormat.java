/*
 * Turns a Date into a relative phrase by splitting the elapsed milliseconds into whole days,
 * leftover hours and leftover minutes. It then picks the message for the largest nonzero unit,
 * adding the next unit only when the count is exactly one day or one hour.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Formatter for "Time Ago..." style dates
 */
public class TimeAgoFormat extends Format {

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            // The value must be a Date; the difference from now is in milliseconds.
            long old = System.currentTimeMillis() - ((Date)obj).getTime();

            // convert to days
            int days = (int)((old / 1000 / 60 / 60 / 24));
            // convert remainder to hours
            int hours = (int)((old - (days * 24 * 60 * 60 * 1000)) / 1000 / 60 / 60);
            // convert remainder to minutes
            int minutes = (int)((old - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000)) / 1000 / 60);

            // build the display
            if (days > 1) {
                // Beyond one day only the day count shows, formatted with the context's integer
                // format.
                toAppendTo.append(CoreMessages.X_DAYS_AGO.args(Context.currentContext().getIntegerFormat().format(days)).translate());
            } else if (days == 1) {
                // For 90,000,000 ms elapsed, days is 1 and the 3,600,000 ms remainder gives hours
                // 1, so the one-day-one-hour message is chosen.
                if (hours == 0)
                    toAppendTo.append(CoreMessages.ONE_DAY_AGO.translate());
                else if (hours == 1)
                    toAppendTo.append(CoreMessages.ONE_DAY_ONE_HOUR_AGO.translate());
                else
                    toAppendTo.append(CoreMessages.ONE_DAY_X_HOURS_AGO.args(hours).translate());
            } else if (hours > 1) {
                toAppendTo.append(CoreMessages.X_HOURS_AGO.args(hours).translate());
            } else if (hours == 1) {
                if (minutes == 0)
                    toAppendTo.append(CoreMessages.ONE_HOUR_AGO.translate());
                else if (minutes == 1)
                    toAppendTo.append(CoreMessages.ONE_HOUR_ONE_MINUTE_AGO.translate());
                else
                    toAppendTo.append(CoreMessages.ONE_HOUR_X_MINUTES_AGO.args(minutes).translate());
            } else if (minutes > 1) {
                toAppendTo.append(CoreMessages.X_MINUTES_AGO.args(minutes).translate());
            } else {
                // Elapsed times under two minutes land here, including zero and a future date,
                // whose negative counts match no earlier branch.
                toAppendTo.append(CoreMessages.ONE_MINUTE_AGO.translate());
            }
        }

        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // not parsable
        throw new UnsupportedOperationException();
    }
}
