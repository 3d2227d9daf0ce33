package com.ibm.tenx.ui;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A component for selecting one or more dates.
 */
public class DatePicker extends AbstractFieldEditor<Collection<Date>> {
    /**
     * Used when parsing "y,m,d" strings from the client into dates.
     */
    private TimeZone _timeZone;

    /**
     * Constructor
     */
    public DatePicker() {
        this(false);
    }

    /**
     * Constructor
     *
     * @param multipleSelect Whether or not multiple selection is allowed
     */
    public DatePicker(boolean multipleSelect) {
        super(false);

        // Both time-zone and today-button defaults come from the current context and page, so
        // construction needs both to be present.
        _timeZone = Context.currentContext().getTimeZone();

        setMultipleSelect(multipleSelect);

        if (Page.currentPage().getBehaviorDefaults().shouldShowTodayButtonOnDatePickers()) {
            setTodayButtonEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ComponentType getType() {
        return ComponentType.DATE_PICKER;
    }

    /**
     * Returns the date currently selected in the date picker. This method will
     * fail if multiple dates are configured to be selectable.
     * <p>
     * This is a convenience method that is equivalent to:
     * <pre>
     * Collection&lt;Date&gt; dates = datePicker.getValue();
     * return dates != null &amp;&amp; dates.size() == 1 ? dates.iterator().next() : null;
     * </pre>
     *
     * @return The date selected in the date picker or null if no date.
     */
    public Date getDate() {
        // In single-select mode the value holds at most one date; anything more is treated as an
        // error.
        if (isMultipleSelect()) {
            throw new BaseRuntimeException("DatePicker.getDate() should not be called when DatePicker allows more than one selection!");
        }
        Collection<Date> dates = getValue();
        // An empty collection and a null value both mean no date.
        if (dates == null || dates.isEmpty()) {
            return null;
        } else if (dates.size() == 1) {
            return dates.iterator().next();
        } else {
            throw new BaseRuntimeException("More than one date returned for DatePicker configured to only allow one selection!");
        }
    }

    /**
     * Sets the current selected date in the date picker.  Only valid if multiple selection is not set.
     * <p>
     * This is a convenience method that is equivalent to:
     * <pre>
     * List&lt;Date&gt; selectedDates = new ArrayList&lt;Date&gt;(1);
     * selectedDates.add(date);
     * datePicker.setValue(selectedDates);
     * </pre>
     *
     * @param date The date to set.
     */
    public void setDate(Date date) {
        List<Date> selectedDates = new ArrayList<Date>(1);
        selectedDates.add(date);
        // A null date still yields a one-element list containing null, which is sent to the client
        // as "0,0,0".
        setValue(selectedDates);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Collection<Date> value) {
        // Each date is sent as a "year,month,day" string with a zero-based month.
        super.setValue(value);

        if (value == null) {
            set(Property.SELECTED_VALUES, null);
        } else {
            List<String> selectedValues = new ArrayList<String>(value.size());
            for (Date d : value) {
                selectedValues.add(toString(d));
            }
            set(Property.SELECTED_VALUES, selectedValues);
        }
    }

    /**
     * Converts a date to a "year,month,day" key using the context calendar in this picker's
     * time zone. A null date gives "0,0,0".
     */
    private String toString(Date d) {
        int year = 0;
        int month = 0;
        int day = 0;
        if (d != null) {
            Calendar cal = Context.currentContext().getCalendar(getTimeZone());
            cal.setTime(d);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }
        return year + "," + month + "," + day;
    }

    /**
     * Sets whether or not multiple dates are allowed to be selected in the date
     * picker.
     * <p>
     * The default is false.
     *
     * @param multipleSelect true if multiple selection is allowed
     */
    public void setMultipleSelect(boolean multipleSelect) {
        set(Property.MULTIPLE_SELECT, multipleSelect);
    }

    /**
     * Returns whether or not multiple dates are allowed to be selected in the
     * date picker.
     *
     * @return true if multiple selection is allowed
     */
    public boolean isMultipleSelect() {
        return getBoolean(Property.MULTIPLE_SELECT);
    }

    /**
     * Sets if the DatePicker should show a button to allow navigation back
     * to the current date.
     *
     * @param datePickerTodayEnabled whether or not to show the today button.
     */
    public void setTodayButtonEnabled(boolean datePickerTodayEnabled) {
        set(Property.TODAY_BUTTON_ENABLED, datePickerTodayEnabled);
    }

    /**
     * Returns whether or not the DatePicker has a today button enabled.
     *
     * @return whether or not the today button is enabled.
     */
    public boolean isTodayButtonEnabled() {
        return getBoolean(Property.TODAY_BUTTON_ENABLED);
    }

    /**
     * Returns the dates currently selected in the date picker. If multiple
     * dates selection is allowed, all selected dates are returned. If multiple
     * selection is not allowed, only the selected date is returned in the set.
     *
     * @return The selected dates.
     */
    @Override
    public Collection<Date> getValue() {
        try {
            return (Collection<Date>) super.getValue();
        } catch (ValidationException e) {
            throw new BaseRuntimeException(e);
        }
    }

    /**
     * Sets whether or not the selector for the month of the year is
     * enabled or disabled.
     *
     * @param monthNavigationEnabled The state of the month selector.
     */
    public void setMonthNavigationEnabled(boolean monthNavigationEnabled) {
        setMisc("monthNavEnabled", monthNavigationEnabled);
    }

    /**
     * Returns whether or not the selector for the month of the year is
     * enabled or disabled.
     *
     * @return The state of the month selector.
     */
    public boolean isMonthNavigationEnabled() {
        return getMiscBoolean("monthNavEnabled");
    }

    /**
     * Sets whether or not the selector for the year is enabled
     * or disabled
     *
     * @param yearNavigationEnabled The state of the year selector.
     */
    public void setYearNavigationEnabled(boolean yearNavigationEnabled) {
        setMisc("yearNavEnabled", yearNavigationEnabled);
    }

    /**
     * Returns whether or not the selector for the year is enabled
     * or disabled
     *
     * @return The state of the year selector.
     */
    public boolean isYearNavigationEnabled() {
        return getMiscBoolean("yearNavEnabled");
    }

    /**
     * Sets a date as either enabled or disabled.
     *
     * @param d      The date to enable or disable.
     * @param enable Whether or not to set the date as enabled.
     */
    public void setEnabled(Date d, boolean enable) {
        if (enable) {
            // The keys are day strings, so disabling and enabling match by calendar day and ignore
            // the time.
            removeElement(Property.DISABLED_ITEMS, toString(d));
        } else {
            addElement(Property.DISABLED_ITEMS, toString(d));
        }
    }

    /**
     * Sets all dates as enabled.
     */
    public void setAllEnabled() {
        set(Property.DISABLED_ITEMS, null);
    }

    /**
     * Returns true if the date is enabled.
     *
     * @param d The date to check.
     * @return True if the date is enabled.
     */
    public boolean isEnabled(Date d) {
        List<String> disabledItems = (List<String>) get(Property.DISABLED_ITEMS);
        // No list at all means every date is enabled.
        return disabledItems == null ? true : !disabledItems.contains(toString(d));
    }

    /**
     * Sets the style for a date in the date picker.
     */
    public void setStyle(Date d, Style style) {
        setStyle(d, style.name());
    }

    /**
     * Sets the style name for a date in the date picker.
     */
    public void setStyle(Date d, String style) {
        // Styles are keyed per calendar day, so setting a style again for the same day replaces
        // it.
        putElement(Property.ITEM_STYLES, toString(d), style);
    }

    /**
     * Returns the style name for a date in the date picker.
     */
    public String getStyle(Date d) {
        return (String) getElement(Property.ITEM_STYLES, toString(d));
    }

    /**
     * {@inheritDoc}
     * <p>
     * When the selected values are changed from the client, the value is updated with the parsed dates.
     */
    @Override
    protected void set(Property property, Object newValue, boolean trackChanges, boolean force) {
        super.set(property, newValue, trackChanges, force);

        if (trackChanges == false) {
            if (property == Property.SELECTED_VALUES) {
                // Update the selected date(s)
                List<Date> selectedDates = new ArrayList<Date>();
                List<String> selectedDateStrings = (List<String>) newValue;
                if (selectedDateStrings != null) {
                    for (String selectedDateString : selectedDateStrings) {
                        // Each client string is parsed in this picker's time zone; a string with
                        // year 0 adds a null entry.
                        selectedDates.add(parseDate(selectedDateString, getTimeZone()));
                    }
                }
                // Replaces the whole selection and echoes the normalized strings back through
                // SELECTED_VALUES.
                setValue(selectedDates);
            }
        }

    }

    /**
     * Sets the first day of the week.
     *
     * @param firstDayOfWeek The first day of the week
     */
    public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek) {
        if (firstDayOfWeek != null) {
            // The value sent to the client is the id minus one; for example, id 1 is sent as 0.
            int id = firstDayOfWeek.getId();
            set(Property.FIRST_DAY_OF_WEEK, id - 1);
        }
    }

    /**
     * Sets the current year and month that is displayed.
     *
     * @param year  The year to display
     * @param month The month to display (0-11).
     */
    public void setYearAndMonth(int year, int month) {
        set(Property.YEAR_MONTH_DAY, year + "," + month + ",1");
    }

    /**
     * Returns the year.
     */
    public int getYear() {
        String ymd = getString(Property.YEAR_MONTH_DAY);
        if (ymd == null) {
            // With no displayed month yet, the current year is used, taken from the default
            // Calendar instance and not from the context.
            return Calendar.getInstance().get(Calendar.YEAR);
        }
        // ymd looks like "2024,0,15", and the year is the text before the first comma.
        return Integer.parseInt(ymd.substring(0, ymd.indexOf(",")));
    }

    /**
     * Returns the month (0-11)
     */
    public int getMonth() {
        String ymd = getString(Property.YEAR_MONTH_DAY);
        if (ymd == null) {
            return Calendar.getInstance().get(Calendar.MONTH);
        }
        int index1 = ymd.indexOf(",");
        int index2 = ymd.indexOf(",", index1 + 1);
        // The middle field of "2024,0,15" is the zero-based month, here 0.
        return Integer.parseInt(ymd.substring(index1 + 1, index2));
    }

    /**
     * Sets the minimum selectable date in the date picker. Any dates prior to
     * this date will be disabled in the date picker.
     *
     * @param date The minimum date or null to have no minimum.
     */
    public void setMinimum(Date date) {
        set(Property.MIN_VALUE, toYearMonthDay(date));
    }

    /**
     * Gets the minimum selectable date in the date picker.
     *
     * @return The minimum date, or null if not set.
     */
    public Date getMinimum() {
        return parseDate((String) get(Property.MIN_VALUE), getTimeZone());
    }

    /**
     * Sets the maximum selectable date in the date picker. Any dates after
     * this date will be disabled in the date picker.
     *
     * @param date The maximum date or null to have no maximum.
     */
    public void setMaximum(Date date) {
        set(Property.MAX_VALUE, toYearMonthDay(date));
    }

    /**
     * Gets the maximum selectable date in the date picker.
     *
     * @return The maximum date, or null if not set.
     */
    public Date getMaximum() {
        return parseDate((String) get(Property.MAX_VALUE), getTimeZone());
    }

    static Date parseDate(String ymd) {
        return parseDate(ymd, null);
    }

    /**
     * Expects the exact form "year,month,day" with a zero-based month; malformed input throws
     * NumberFormatException or StringIndexOutOfBoundsException. A null time zone is passed
     * straight through to getCalendar.
     */
    static Date parseDate(String ymd, TimeZone timeZone) {
        if (ymd == null) {
            return null;
        }
        int index = ymd.indexOf(",");
        int year = Integer.parseInt(ymd.substring(0, index));
        // Year 0 is the no-date marker produced by toString(null) and by setValue.
        if (year == 0) {
            return null;
        }
        int index2 = ymd.indexOf(",", index + 1);
        int month = Integer.parseInt(ymd.substring(index + 1, index2));
        int day = Integer.parseInt(ymd.substring(index2 + 1));
        Calendar cal = Context.currentContext().getCalendar(timeZone);
        // clear() zeroes the time fields, so the result is midnight of that day.
        cal.clear();
        cal.set(year, month, day);
        return cal.getTime();
    }

    static String toYearMonthDay(Date d) {
        if (d == null) {
            return null;
        }
        // Uses the context's default calendar, not a specific time zone, so the key depends on the
        // context time zone.
        Calendar cal = Context.currentContext().getCalendar();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "," + month + "," + day;
    }

    /**
     * Sets the timezone used by the DatePicker.
     *
     * @param timeZone The time zone to set.
     */
    public void setTimeZone(TimeZone timeZone) {
        _timeZone = timeZone;
    }

    /**
     * Gets the timezone used by the DatePicker.
     *
     * @return the timezone used by the DatePicker.
     */
    public TimeZone getTimeZone() {
        return _timeZone;
    }
}
