package com.ibm.tenx.ui;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A slider component for selecting a date range. To completely change the
 * selected values, simply click on the slider and it will jump to that spot.
 * This slider may contain min value, max value and scale intervals. Two
 * movable knobs (buttons) allow the user to stretch and shrink the selection
 * interval(days), having the ability to drag the entire selection left to
 * right.
 */
public class DateRangeSlider extends Component implements HasValueListeners, HasValue<DateRange>
{
    /**
     * Kept alongside the year, month and day properties so getMin and getMax return the exact Date
     * passed in, time of day included, while the client only sees the calendar date.
     */
    private Date _min;
    private Date _max;

    /**
     * Creates an instance of this class.
     * 
     * @param min the minimum bound
     * @param max the maximum bound
     * @param value the initial selected date range
     */
    public DateRangeSlider(Date min, Date max, DateRange value)
    {
        // Bounds are set before the value, and the value before the day limits; setValue rejects a
        // range with a null end before any limit exists.
        setMin(min);
        setMax(max);

        // Set default scale data
        setScaleIntervalMonths(1);
        // Throws IllegalArgumentException when either end of the range is null, so a slider can
        // never be built without a full selection.
        setValue(value);

        // Set some default values
        setMinDays(1);
        setMaxDays(Integer.MAX_VALUE);

        // The same context locale names the months and is sent to the client, so scale labels and
        // client formatting agree.
        Locale locale = Context.currentContext().getLocale();
        setLocale(locale);
        List<String> monthScales = new ArrayList<String>();
        // Months run 1 to 12 here because getMonth subtracts one to index the zero based short
        // month array.
        for (int i = 1; i <= 12; i++)
        {
            monthScales.add(getMonth(i, locale));
        }
        set(Property.DATE_RANGE_SLIDER_SCALE_LABELS, monthScales);

        // Set width based on whatever number of days make the most sense
        long difference = max.getTime() - min.getTime();
        // Whole days between the bounds, truncated; for example bounds 10 days apart give 10, and
        // a span under one day gives 0 and so a width of 0.
        int days = (int) (difference / 24 / 60 / 60 / 1000);
        // Twenty pixels per day, capped at 1000, so any span of 50 days or more gets the full 1000
        // pixel width.
        int width = days * 20;
        if (width > 1000)
        {
            width = 1000;
        }
        setWidth(width);
    }

    private void setLocale(Locale locale)
    {
        // Produces a tag such as "en" or "en-US"; the country part is added only when the locale
        // has one.
        String l = locale.getLanguage();
        if (!locale.getCountry().isEmpty())
        {
            l = l + "-" + locale.getCountry();
        }
        set(Property.LOCALE, l);
    }

    /**
     * Get a month name given the month number. Subclasses may override to change
     * localization.
     * 
     * @param month 1=Jan, 2=Feb, etc.
     * @param locale the locale used for the month name
     * @return the corresponding month name
     */
    protected String getMonth(int month, Locale locale)
    {
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance(locale).getShortMonths()[month - 1];
    }

    /**
     * Sets the scale interval days. Sets the scale interval months to -1 (using
     * months is the default).
     * 
     * @param scaleIntervalDays the scale interval days
     */
    public void setScaleIntervalDays(int scaleIntervalDays)
    {
        set(Property.SCALE_INTERVAL_MONTHS, -1);
        set(Property.SCALE_INTERVAL_DAYS, scaleIntervalDays);
    }

    /**
     * Sets the scale interval months. Sets the scale interval days to -1.
     * 
     * @param scaleIntervalMonths the scale interval months
     */
    public void setScaleIntervalMonths(int scaleIntervalMonths)
    {
        set(Property.SCALE_INTERVAL_MONTHS, scaleIntervalMonths);
        set(Property.SCALE_INTERVAL_DAYS, -1);
    }

    /**
     * Sets the minimum bound.
     * 
     * @param min minimum bound
     */
    public void setMin(Date min)
    {
        // Stored as separate year, zero based month and day properties in the context calendar's
        // time zone; the time of day is dropped.
        setDate(Property.BOUNDS_MIN_YEAR, Property.BOUNDS_MIN_MONTH, Property.BOUNDS_MIN_DAY, min);
        _min = min;
    }

    /**
     * Gets the min bound of this slider.
     * 
     * @return Minimum bound of slider.
     */
    public Date getMin()
    {
        return _min;
    }

    /**
     * Sets the maximum bound.
     * 
     * @param max maximum bound
     */
    public void setMax(Date max)
    {
        setDate(Property.BOUNDS_MAX_YEAR, Property.BOUNDS_MAX_MONTH, Property.BOUNDS_MAX_DAY, max);
        _max = max;
    }

    /**
     * Gets the max bound of this slider.
     * 
     * @return Maximum bound of slider.
     */
    public Date getMax()
    {
        return _max;
    }

    /**
     * Sets the maximum number of days the selected range may span. The default
     * value is {@link Integer#MAX_VALUE}.
     * 
     * @param maxDays maximum number of selected days
     */
    public void setMaxDays(int maxDays)
    {
        set(Property.MAX_DAYS, maxDays);
    }

    /**
     * Sets the minimum number of days the selected range may span. The default
     * value is 1.
     * 
     * @param minDays minimum number of selected days
     */
    public void setMinDays(int minDays)
    {
        set(Property.MIN_DAYS, minDays);
    }

    /**
     * Sets the selected date range.
     * 
     * @param value selected date range
     */
    @Override
    public void setValue(DateRange value)
    {
        // A null value throws NullPointerException here, before the check for missing ends below.
        Date from = value.getFrom();
        Date to = value.getTo();
        if (from != null && to != null)
        {
            setDate(Property.VALUE_MIN_YEAR, Property.VALUE_MIN_MONTH, Property.VALUE_MIN_DAY, from);
            setDate(Property.VALUE_MAX_YEAR, Property.VALUE_MAX_MONTH, Property.VALUE_MAX_DAY, to);
        }
        else
        {
            throw new IllegalArgumentException("DateRange from and to values must both be specified!");
        }
    }

    /**
     * Gets the selected date range. The time zone is set based on the context
     * value.
     * 
     * @return selected date range
     */
    @Override
    public DateRange getValue()
    {
        // The stored month is the zero based Calendar month written by setDate, so it can be
        // passed straight back to Calendar.set.
        int minYear = getInt(Property.VALUE_MIN_YEAR);
        int minMonth = getInt(Property.VALUE_MIN_MONTH);
        int minDay = getInt(Property.VALUE_MIN_DAY);
        int maxYear = getInt(Property.VALUE_MAX_YEAR);
        int maxMonth = getInt(Property.VALUE_MAX_MONTH);
        int maxDay = getInt(Property.VALUE_MAX_DAY);

        Calendar cal = Context.currentContext().getCalendar();
        // Clearing first resets the hour, minute, second and millisecond fields so "from" is
        // exactly midnight of the selected day.
        cal.clear();
        cal.set(minYear, minMonth, minDay);
        Date from = cal.getTime();
        cal.clear();
        cal.set(maxYear, maxMonth, maxDay);

        // The dateRangeSlider treats the "to" date as being specified to
        // evaluate events with a date less than that date. In other words, an
        // end date of 12/31/2012 would be evaluated as events through the end of
        // 12/30/2012. The DateRange class, on the other hand, defines the "to"
        // date as actually being inclusive in queries so you need a value of
        // 12/31/2012 11:59:59(and some number of milliseconds) to include all of
        // the events on 12/31/2012. The code below handles this by converting
        // days into milliseconds.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Example: a stored end of 12/31/2012 becomes 01/01/2013 00:00:00.000, then 12/31/2012
        // 23:59:59.999.
        cal.add(Calendar.MILLISECOND, -1);
        Date to = cal.getTime();
        return new DateRange(from, to);
    }

    @Override
    public void addValueListener(ValueListener l)
    {
        // VALUE_CHANGED events that arrive through fireEvent are sent to these listeners by
        // fireValueChanged instead of the superclass.
        addListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void removeValueListener(ValueListener l)
    {
        removeListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void fireEvent(ComponentEvent e)
    {
        // Value changes are rerouted so registered value listeners are told; every other event
        // type takes the normal path.
        if (e.getType() == EventType.VALUE_CHANGED)
        {
            fireValueChanged();
        }
        else
        {
            super.fireEvent(e);
        }
    }

    private void setDate(Property yearProp, Property monthProp, Property dayProp, Date value)
    {
        // The calendar comes from the current context, so the stored date parts depend on that
        // context's time zone.
        Calendar cal = Context.currentContext().getCalendar();
        cal.setTime(value);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        set(yearProp, year);
        set(monthProp, month);
        set(dayProp, day);
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.DATE_RANGE_SLIDER;
    }
}
