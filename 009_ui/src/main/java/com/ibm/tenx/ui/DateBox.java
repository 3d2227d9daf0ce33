package com.ibm.tenx.ui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.ValueChangedMode;

import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;

/**
 * A component for selecting a single date from the date picker
 */
public class DateBox extends AbstractFieldEditor<Date> implements Draggable, HasValueChangedMode, HasText {
    /**
     * The format serves both directions: it renders the value into the text and parses typed text
     * back into a date. Only the setTimeZone and getTimeZone methods require it to be a
     * DateFormat.
     */
    private Format _format;
    /**
     * Inclusive year bounds; dates outside them are cleared to no value in setValue.
     */
    private int _minYear = 1900;
    private int _maxYear = 2199;

    /**
     * Constructor
     */
    public DateBox() {
        // The picker and its settings must exist before setFormat runs, because setFormat triggers
        // updateText.
        super(false);

        set(Property.COMPONENT, new DatePicker());

        // Default to the locale's first day of the week for date pickers.
        setFirstDayOfWeek(Context.currentContext().getFirstDayOfWeek());
        setOptimizeUpdates(true);
        setPlaceholder(UIMessages.DATE_BOX_PLACEHOLDER);
        setStyle(Style.DATE_BOX);

        // Use a default format that is based on the current user's locale
        DateFormat dateFormat = DateFormat.getPatternInstance(
                "yMd", Context.currentContext().getLocale());
        // The format must use the context time zone so that parsed text and rendered dates agree
        // with the calendar used in setValue.
        dateFormat.setTimeZone(Context.currentContext().getTimeZone());
        // With a non-lenient format, impossible dates such as month 13 fail to parse instead of
        // rolling over.
        dateFormat.setLenient(false);
        // Set last, so that the initial text is rendered with the fully configured format.
        setFormat(dateFormat);
    }

    /**
     * Gets the {@link DatePicker} that this date box uses to display the
     * calendar.
     */
    public DatePicker getDatePicker() {
        return (DatePicker) get(Property.COMPONENT);
    }

    /**
     * Sets the minimum year that can be selected. Dates before this year
     * are treated as no value. Defaults to 1900.
     *
     * @see #getMinYear()
     */
    public void setMinYear(int minYear) {
        _minYear = minYear;
    }

    /**
     * Returns the minimum year that can be selected using the date picker.
     * Defaults to 1900.
     *
     * @see #setMinYear(int)
     */
    public int getMinYear() {
        return _minYear;
    }

    /**
     * Sets the maximum year that can be selected. Dates after this year
     * are treated as no value. Defaults to 2199.
     *
     * @see #getMaxYear()
     */
    public void setMaxYear(int maxYear) {
        _maxYear = maxYear;
    }

    /**
     * Returns the maximum year that can be selected using the date picker.
     * Defaults to 2199.
     *
     * @see #setMaxYear(int)
     */
    public int getMaxYear() {
        return _maxYear;
    }

    /**
     * Sets the minimum selectable date in the date picker. Any dates prior to
     * this date will be disabled in the date picker.
     *
     * @param date The minimum date or null to have no minimum.
     */
    public void setMinimum(Date date) {
        set(Property.MIN_VALUE, DatePicker.toYearMonthDay(date));
        // The limit is stored both on this box, for the range check in setValue, and on the
        // picker, for disabling days.
        getDatePicker().setMinimum(date);
    }

    /**
     * Gets the minimum selectable date in the date picker.
     *
     * @return The minimum date, or null if not set.
     */
    public Date getMinimum() {
        // The stored value is "year,month,day", so the result is midnight of that day in this
        // box's time zone.
        return DatePicker.parseDate((String) get(Property.MIN_VALUE), getValueTimeZone());
    }

    /**
     * Sets the maximum selectable date in the date picker. Any dates after
     * this date will be disabled in the date picker.
     *
     * @param date The maximum date or null to have no maximum.
     */
    public void setMaximum(Date date) {
        set(Property.MAX_VALUE, DatePicker.toYearMonthDay(date));
        getDatePicker().setMaximum(date);
    }

    /**
     * Gets the maximum selectable date in the date picker.
     *
     * @return The maximum date, or null if not set.
     */
    public Date getMaximum() {
        return DatePicker.parseDate((String) get(Property.MAX_VALUE), getValueTimeZone());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ComponentType getType() {
        return ComponentType.DATE_BOX;
    }

    /**
     * Returns the date currently selected, or null if the selected date is invalid.
     *
     * @return The selected date or null if the date is invalid.
     */
    @Override
    public Date getValue() {
        // Return null for invalid values rather than throwing ValidationException
        try {
            // An invalid typed entry yields null here; isValid() tells an invalid entry apart from
            // an empty one.
            return super.getValue();
        } catch (ValidationException e) {
            return null;
        }
    }

    /**
     * Sets the current selected date in the date picker.
     *
     * @param date The date to set.
     */
    @Override
    public void setValue(Date date) {
        // Updates the text as well; the set() override passes false when the change came from the
        // text itself, so the user's typing is not overwritten.
        setValue(date, true);
    }

    private void setValue(Date date, boolean updateText) {
        // The value is stored first and may be reset to null below if it falls out of range.
        super.setValue(date);

        // All zeros means no date; parseDate treats year 0 as null.
        int year = 0;
        int month = 0;
        int day = 0;
        if (date != null) {
            // Get the current local date
            Calendar cal = Context.currentContext().getCalendar();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March becomes 2 in the ymd string.
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

            // Clear out the time
            cal.clear();
            // After clear(), cal holds local midnight of the chosen day, so the comparisons with
            // the limits are by day and ignore the time.
            cal.set(year, month, day);

            Calendar minDate = null;
            Calendar maxDate = null;

            if (getMinimum() != null) {
                minDate = Context.currentContext().getCalendar();
                minDate.setTime(getMinimum());
                // The limits are truncated to midnight as well, so a limit equal to the chosen day
                // is still allowed. HOUR together with AM_PM=AM gives hour 0.
                minDate.set(Calendar.HOUR, 0);
                minDate.set(Calendar.MINUTE, 0);
                minDate.set(Calendar.SECOND, 0);
                minDate.set(Calendar.MILLISECOND, 0);
                minDate.set(Calendar.AM_PM, Calendar.AM);
            }
            if (getMaximum() != null) {
                maxDate = Context.currentContext().getCalendar();
                maxDate.setTime(getMaximum());
                maxDate.set(Calendar.HOUR, 0);
                maxDate.set(Calendar.MINUTE, 0);
                maxDate.set(Calendar.SECOND, 0);
                maxDate.set(Calendar.MILLISECOND, 0);
                maxDate.set(Calendar.AM_PM, Calendar.AM);
            }

            // Dates before the minimum, after the maximum, or outside the min/max year are
            // silently turned into null and not reported as errors.
            if (minDate != null && minDate.after(cal) ||
                    maxDate != null && maxDate.before(cal) ||
                    year < getMinYear() || year > getMaxYear()) {
                year = 0;
                month = 0;
                day = 0;
                date = null;
                super.setValue(null);
            }
        }

        // Notify the picker of the month and day selected
        String ymd = year + "," + month + "," + day;
        set(Property.YEAR_MONTH_DAY, ymd, true, false);

        // If the date is null, just set the text to null rather than using
        // the format. Otherwise, use the format to determine the text value
        // for the date box.
        if (updateText) {
            // For null the text is cleared directly, because the format cannot render null.
            if (date == null) {
                setText((String) null);
            } else {
                updateText(date);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(Object text) {
        set(Property.VALUE, text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText() {
        return getString(Property.VALUE);
    }

    /**
     * Sets the first day of the week.
     *
     * @param firstDayOfWeek The first day of the week
     */
    public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek) {
        set(Property.FIRST_DAY_OF_WEEK, firstDayOfWeek.getId());
    }

    /**
     * Gets the first day of the week.
     *
     * @return The first day of the week
     */
    public DayOfWeek getFirstDayofWeek() {
        return DayOfWeek.valueOf(getInt(Property.FIRST_DAY_OF_WEEK));
    }

    /**
     * {@inheritDoc}
     * <p>
     * When the date is changed from the picker, the value and the text are updated. When the text is changed, it is
     * parsed with the format; text that does not fully match the format results in a null value.
     */
    @Override
    protected void set(Property property, Object newValue, boolean trackChanges, boolean force) {
        // The client may send non-String values, so VALUE is normalized to a String before it is
        // stored and parsed.
        if (property == Property.VALUE) {
            // Guaranteed to be a String at this point.
            newValue = StringUtil.toString(newValue);
        }

        super.set(property, newValue, trackChanges, force);

        // trackChanges == false marks a change that came from the client, and only those changes
        // are synced back into the value here.
        if (trackChanges == false) {
            if (property == Property.YEAR_MONTH_DAY || property == Property.VALUE) {
                if (property == Property.YEAR_MONTH_DAY) {
                    // A pick in the calendar sets both the value and the text, then moves focus
                    // back to the box.
                    setValue(DatePicker.parseDate((String) newValue, getValueTimeZone()), true);
                    focus();
                } else if (property == Property.VALUE) {
                    if (newValue == null) {
                        // Empty text clears the value but leaves the text alone, to avoid a set
                        // loop.
                        setValue(null, false);
                    } else {
                        // Treat the text as invalid (null value) if parsing
                        // failed or did not consume the whole string

                        ParsePosition pos = new ParsePosition(0);
                        // Parses from position 0. Trailing input such as "1/2/2020x" makes
                        // pos.getIndex() stop short of the string's length, so the text counts as
                        // invalid.
                        Date date = (Date) getFormat().parseObject((String) newValue, pos);
                        int stringLength = ((String) newValue).length();
                        if (pos.getErrorIndex() != -1 ||
                                pos.getIndex() != stringLength) {
                            date = null;
                        }
                        // updateText is false so the user's raw text stays as typed even when it
                        // does not parse.
                        setValue(date, false);
                    }
                }
            }
        }
    }

    /**
     * Updates the text of the text field with the current date's data as determined by this text box {@link Format}.
     */
    private void updateText() {
        updateText(getValue());
    }

    /**
     * Updates the text of the text field with the specified date's data as determined by this text box
     * {@link Format}.
     */
    private void updateText(Date d) {
        if (d == null) {
            setText(null);
        } else {
            setText(getFormat().format(d));
        }
    }

    /**
     * Sets the format used to validate the format of the text field and to render the selected date into the text
     * field.
     *
     * @param format The format to use.
     */
    public void setFormat(Format format) {
        // Only reformats when a different format instance is set; setting the same instance again
        // does nothing.
        if (_format != format) {
            _format = format;
            updateText();
        }
    }

    /**
     * Returns the format used to validate the format of the text field and to render the selected date into the text
     * field.
     */
    public Format getFormat() {
        return _format;
    }

    /**
     * Return true if the date box entry is valid.
     */
    public boolean isValid() {
        // Invalid means there is text but no resulting date. An empty box counts as valid.
        return getValue() != null || getText() == null;
    }

    /**
     * Sets whether or not the date picker can be opened from this date box.
     *
     * @param datePickerEnabled whether or not to show the date picker
     */
    public void setDatePickerEnabled(boolean datePickerEnabled) {
        set(Property.EXPANDABLE, datePickerEnabled);
    }

    /**
     * Sets whether or not to show a button to allow navigation to today.
     *
     * @param datePickerTodayEnabled if the "today" button should appear
     */
    public void setDatePickerTodayButtonEnabled(boolean datePickerTodayEnabled) {
        ((DatePicker) get(Property.COMPONENT)).set(Property.TODAY_BUTTON_ENABLED, datePickerTodayEnabled);
    }

    /**
     * Returns whether or not the DatePicker associated with this entry is enabled.
     *
     * @return whether or not the DatePicker is enabled
     */
    public boolean isDatePickerEnabled() {
        return getBoolean(Property.EXPANDABLE);
    }

    /**
     * Sets the mode for firing the value changed event. The default is
     * {@link ValueChangedMode#AFTER_DELAY} which means that the value changed event
     * will be fired a delay set with {@link #setValueChangedDelay(int)} after
     * the user done typing.
     */
    @Override
    public void setValueChangedMode(ValueChangedMode valueChangedMode) {
        set(Property.VALUE_CHANGED_MODE, valueChangedMode);
    }

    /**
     * Returns the mode for firing the value changed event. The default is
     * {@link ValueChangedMode#AFTER_DELAY} which means that the value changed event
     * will be fired a delay set with {@link #setValueChangedDelay(int)} after
     * the user done typing.
     */
    @Override
    public ValueChangedMode getValueChangedMode() {
        ValueChangedMode mode = (ValueChangedMode) get(Property.VALUE_CHANGED_MODE);
        if (mode == null) {
            mode = ValueChangedMode.AFTER_DELAY;
        }
        return mode;
    }

    /**
     * Sets the amount of time after user input that the value changed event
     * is fired. The default is 300 milliseconds.
     */
    @Override
    public void setValueChangedDelay(int valueChangedDelay) {
        // Negative delays are clamped to 0.
        if (valueChangedDelay < 0) {
            valueChangedDelay = 0;
        }
        set(Property.VALUE_CHANGED_DELAY, valueChangedDelay);
    }

    /**
     * Returns the amount of time after user input that the value changed event
     * is fired. The default is 300 milliseconds.
     */
    @Override
    public int getValueChangedDelay() {
        Integer valueChangedDelay = (Integer) get(Property.VALUE_CHANGED_DELAY);
        if (valueChangedDelay == null) {
            valueChangedDelay = 300;
        }
        return valueChangedDelay.intValue();
    }

    /**
     * Set the draggable state of the component.
     */
    @Override
    public void setDraggable(boolean draggable) {
        set(Property.DRAGGABLE, draggable);
    }

    /**
     * Gets the draggable state of the component.
     */
    @Override
    public boolean isDraggable() {
        return getBoolean(Property.DRAGGABLE);
    }

    /**
     * Adds a {@link DragListener} to receive notifications when dragging
     * starts and stops for this component.
     */
    @Override
    public void addDragListener(DragListener l) {
        addListener(EventType.DRAG_STARTED, l);
        addListener(EventType.DRAG_STOPPED, l);
    }

    /**
     * Removes a {@link DragListener}.
     */
    @Override
    public void removeDragListener(DragListener l) {
        removeListener(EventType.DRAG_STARTED, l);
        removeListener(EventType.DRAG_STOPPED, l);
    }

    /**
     * Sets a date as either enabled or disabled in the date picker.
     *
     * @param d      The date to enable or disable.
     * @param enable Whether or not to set the date as enabled.
     */
    public void setEnabled(Date d, boolean enable) {
        getDatePicker().setEnabled(d, enable);
    }

    /**
     * Returns true if the date is enabled.
     *
     * @param d The date to check.
     * @return True if the date is enabled.
     */
    public boolean isEnabled(Date d) {
        return getDatePicker().isEnabled(d);
    }

    /**
     * Sets the timezone used by the DateBox.
     *
     * @param timeZone The time zone to set.
     */
    public void setTimeZone(TimeZone timeZone) {
        ((DateFormat) getFormat()).setTimeZone(timeZone);
    }

    /**
     * Gets the timezone used by the DateBox.
     *
     * @return the timezone used by the DateBox.
     */
    public TimeZone getTimeZone() {
        // Throws ClassCastException if a format that is not an ICU DateFormat was set.
        return ((DateFormat) getFormat()).getTimeZone();
    }

    /**
     * Returns the format's time zone when the format is an ICU DateFormat, otherwise the context time zone.
     */
    private TimeZone getValueTimeZone() {
        return getFormat() instanceof DateFormat ? getTimeZone() : Context.currentContext().getTimeZone();
    }

    /**
     * Sets the text that should display on the client while this component is being dragged.
     *
     * @param text the drag text to use
     */
    @Override
    public void setDragText(Object text) {
        set(Property.DRAG_TEXT, StringUtil.toString(text));
    }

}
