/*
 * Edits a time of day in two ways: through a text box parsed with a locale time format, and
 * through a popup dialog whose hour, minute and second choices can be bounded. Typing in the box
 * runs onValueChanged, which parses the text into the shared _time field. Closing the dialog
 * without cancelling sends the dialog's time through setValue(Time). Both paths fire a
 * value-changed event and keep the popup button's HAS_VALUE style in step with _time. Inside a
 * date/time editor, the owner supplies a base date, a time zone and minimum and maximum dates; the
 * bounds narrow the dialog only once the base date is set, and the dialog's hour and minute
 * listeners re-narrow them as the selection moves.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.sql.Time;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

/**
 * Time editor.
 */
class TimeEditor extends HorizontalPanel implements FieldEditor<Time>, ValueListener, HasText
{
    // The time represented by this editor.
    private Time _time;

    // Formatter to format the time for display.
    private Format _format;

    // The text box.
    private final TextBox _text;

    // The time selection dialog.
    private final TimeSelectionDialog _dialog;

    // The button to open the time selection dialog.
    private final IconButton _popupButton;

    // The date in which this time change occurs
    private Date _currentDate;

    // Min Date set by TimeEditor
    private Date _minDate;

    // Max Date set by TimeEditor
    private Date _maxDate;

    // Min time in date set by TimeEditor & Min time for dialog
    private int _minHour = -1;

    /**
     * Minute of the minimum time; -1 until setMinimum(int, int, int) stores a bound.
     */
    private int _minMinute = -1;

    /**
     * Second of the minimum time; -1 until a bound is stored.
     */
    private int _minSecond = -1;

    // Max time in date set by TimeEditor & Max time for Dialog
    private int _maxHour = -1;

    /**
     * Minute of the maximum time; -1 until setMaximum(int, int, int) stores a bound.
     */
    private int _maxMinute = -1;

    /**
     * Second of the maximum time; -1 until a bound is stored.
     */
    private int _maxSecond = -1;

    // Time Zone Object sent down from DateTimeEditor which might be different from the
    // Timezone used to set the Min and Max Objects
    private TimeZone _timeZone;

    /**
     * Inner panel that holds the text box and popup button when the example label is shown; it
     * stays null otherwise, and setName uses that null to decide where the name property goes.
     */
    private HorizontalPanel _fieldWrapper;

    // Whether this editor is used as part of a date/time editor
    private boolean _forDateTimeEditor;

    /**
     * Creates a new editor.
     */
    TimeEditor(boolean includeSeconds, boolean includeExample, boolean parsingLenient, TimeZone timeZone)
    {
        // Kept for reading bound dates and incoming dates. The display format below uses the
        // default time zone instead, and the dialog gets its own copy of this constructor zone.
        _timeZone = timeZone;

        // get the format to use for display
        if (includeSeconds)
        {
            // With seconds the context's medium time style is used, without them the short style;
            // either may be replaced below by a forced 12- or 24-hour pattern.
            _format = Context.currentContext().getTimeFormat(TimeStyle.MEDIUM);
        }
        else
        {
            _format = Context.currentContext().getTimeFormat(TimeStyle.SHORT);
        }

        // The static time-format setting overrides the locale style: FORCE_24 and FORCE_12 build
        // pattern instances from skeletons, and any other value keeps the style chosen above.
        Context.TimeFormat format = Context.getTimeFormat();
        if (format == Context.TimeFormat.FORCE_24)
        {
            if (includeSeconds)
            {
                _format = DateFormat.getPatternInstance(DateFormat.HOUR24_MINUTE_SECOND, Context.currentContext().getFormatLocale());
            }
            else
            {
                _format = DateFormat.getPatternInstance(DateFormat.HOUR24_MINUTE, Context.currentContext().getFormatLocale());
            }
        }
        else if (format == Context.TimeFormat.FORCE_12)
        {
            if (includeSeconds)
            {
                // Skeleton letters h, m and s request a 12-hour clock with minutes and seconds;
                // the locale supplies separators and the day-period marker.
                _format = DateFormat.getPatternInstance("hms", Context.currentContext().getFormatLocale());
            }
            else
            {
                _format = DateFormat.getPatternInstance("hm", Context.currentContext().getFormatLocale());
            }
        }

        // Only a DateFormat can take a zone and leniency. The default zone matches the calendars
        // in setTime and getExample, so formatting and parsing use the same wall-clock values.
        // parsingLenient decides whether out-of-range fields such as minute 75 are rolled into the
        // next unit or rejected.
        if (_format instanceof DateFormat)
        {
            ((DateFormat)_format).setTimeZone(TimeZone.getDefault());
            ((DateFormat)_format).setCalendarLenient(parsingLenient);
        }

        _text = new TextBox();
        // Every change of the text box goes through onValueChanged, which reparses the whole text
        // into _time.
        _text.addValueListener(this);

        _dialog = new TimeSelectionDialog(includeSeconds, timeZone);
        // All six bound fields are still -1 here, so the dialog starts with the same -1 values
        // that the clearing branches below pass.
        _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
        _dialog.setMin(_minHour, _minMinute, _minSecond);

        // Both listeners read the dialog's hour and minute selections, so they can only be
        // attached after the dialog exists; they recompute the dialog's min and max as the
        // selection moves.
        addHourListener();
        addMinuteListener();

        _dialog.addListener(new WindowListener()
        {
            public void windowClosed(WindowEvent e)
            {
                // A cancelled close leaves _time untouched; otherwise the dialog's time goes
                // through setValue(Time), which fires an event only if the time differs.
                if (!e.isCancelled())
                {
                    // set the value
                    setValue(_dialog.getTime());
                }
                // Cancelled or not, the selected look is dropped and HAS_VALUE is reset from
                // _time, so the button matches the current value.
                _popupButton.removeStyle(Style.SELECTED);
                if (_time != null)
                {
                    _popupButton.addStyle(Style.HAS_VALUE);
                }
                else
                {
                    _popupButton.removeStyle(Style.HAS_VALUE);
                }
            }
        });

        // create the button for the popup
        _popupButton = new IconButton(new Icon(IconDefinition.CLOCK, Icon.Size.MEDIUM), UIMessages.SELECT_TIME, UIMessages.SELECT_TIME);
        _popupButton.addStyle(Style.TIME_EDITOR_BUTTON);
        _popupButton.addActionListener(new ActionListener()
        {
            public void onActionPerformed(ActionEvent e)
            {
                // A click while the dialog is open does nothing; otherwise the dialog is seeded
                // with the current _time, possibly null, before it is shown beside the button.
                if (!_dialog.isShowing())
                {
                    _popupButton.addStyle(Style.SELECTED);
                    _dialog.setTime(_time);
                    _dialog.showRelativeTo(_popupButton);
                }
            }
        });

        // construct the editor
        if (includeExample)
        {
            // With the example, the text box and button sit in a wrapper above the example label,
            // and the editor's class style moves from this outer panel onto the wrapper.
            VerticalPanel vp = new VerticalPanel();
            _fieldWrapper = new HorizontalPanel();
            removeStyle(TimeEditor.class.getSimpleName());
            _fieldWrapper.addStyle(TimeEditor.class.getSimpleName());
            _fieldWrapper.add(_text);
            _fieldWrapper.add(_popupButton);
            vp.add(_fieldWrapper);
            Component example = getExample();
            example.addStyle("TimeExample");
            vp.add(example);

            add(vp);
        }
        else
        {
            // Without the example, the text box and button are direct children of this panel and
            // _fieldWrapper stays null.
            addStyle(TimeEditor.class.getSimpleName());
            add(_text);
            add(_popupButton);
        }
    }

    /**
     * Decides validity from _time and the raw text without reparsing: text that failed to parse
     * left _time null, so an entry such as "abc" is invalid while an empty box is valid.
     */
    public boolean isValid()
    {
        // Inside a date/time editor with no base date yet, any time is invalid and only an empty
        // value passes.
        if (_forDateTimeEditor && _currentDate == null)
        {
            //date is null,time can't be selected, time will only be valid when the value is null
            return _time == null;
        }

        // The TimeEditor gets a text label which gets filled when you select a time through the Dialog
        String text = getText();
        // Valid when a time was parsed or set, or when the box is null or empty; non-empty text
        // with a null _time is the one failing case.
        return _time != null || (text == null || text.isEmpty());
    }

    /**
     * Hour selection handler: each hour change recomputes the dialog's minimum and maximum from
     * the stored bound fields and the current hour and minute. Minutes and seconds are constrained
     * only when the hour sits on a boundary hour of a boundary day.
     */
    private void addHourListener()
    {

        final SingleSelectField<String> hour = _dialog.getHourSelection();
        final SingleSelectField<String> minute = _dialog.getMinuteSelection();

        hour.addValueListener(new ValueListener()
        {
            public void onValueChanged(ValueEvent e)
            {
                // Both selections are parsed as decimal integers; Integer.parseInt throws
                // NumberFormatException if either value is null or not numeric.
                int currentHour = Integer.parseInt(hour.getValue());
                int currentMinute = Integer.parseInt(minute.getValue());

                // Only a minimum date exists and a base date is set.
                if (_minDate != null && _maxDate == null && _currentDate != null)
                {
                    // On the minimum's day, how much of the minimum applies follows the selection.
                    // With minimum 09:15:30: hour 9 and minute 15 gives setMin(9, 15, 30); hour 9
                    // and minute 20 gives setMin(9, 15, -1); hour 10 gives setMin(9, -1, -1). An
                    // hour below 9 leaves the dialog's minimum as it was.
                    if (sameDateAsMin())
                    {
                        if (currentHour == _minHour)
                        {
                            if (currentMinute == _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                        }
                        else if (currentHour > _minHour)
                        {
                            _dialog.setMin(_minHour, -1, -1);
                        }
                    }
                    else
                    {
                        // The base date is on another day than the minimum, so all three units are
                        // cleared to -1.
                        _dialog.setMin(-1, -1, -1);
                    }
                }
                else if (_maxDate != null && _minDate == null && _currentDate != null)
                {
                    if (sameDateAsMax())
                    {
                        // Only a maximum date exists and a base date is set. At the maximum hour,
                        // how much applies depends on the bound's own minute, not the selected
                        // one: maximum 17:20:10 gives setMax(17, 20, -1), while maximum 17:00:45
                        // gives setMax(17, 0, 45). A lower hour gives setMax(17, -1, -1), and a
                        // base date off the maximum's day clears the maximum.
                        if (currentHour == _maxHour)
                        {
                            if (_maxMinute > 0)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }

                        }
                        else if (currentHour < _maxHour)
                        {
                            _dialog.setMax(_maxHour,-1, -1);
                        }
                    }
                    else
                    {
                        _dialog.setMax(-1, -1, -1);
                    }

                }
                else if (_maxDate != null && _minDate != null && _currentDate != null)
                {
                    // Both bounds exist and a base date is set; the two day checks pick which
                    // bound, if either, applies on the base day.
                    boolean sameAsMin = sameDateAsMin();
                    boolean sameAsMax = sameDateAsMax();

                    // Base date on the maximum's day only: same rule as the maximum-only case
                    // above.
                    if (sameAsMax && !sameAsMin)
                    {
                        if (currentHour == _maxHour)
                        {
                            if (_maxMinute > 0)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                        }
                        else if (currentHour < _maxHour)
                        {
                            _dialog.setMax(_maxHour, -1, -1);
                        }
                    }
                    else if (sameAsMin && !sameAsMax)
                    {
                        // Base date on the minimum's day only: same rule as the minimum-only case
                        // above.
                        if (currentHour == _minHour)
                        {
                            if (currentMinute == _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                        }
                        else if (currentHour > _minHour)
                        {
                            _dialog.setMin(_minHour, -1, -1);
                        }
                    }
                    else if (sameAsMin && sameAsMax)
                    {
                        // Both bounds fall on the base date. With minimum 09:15:30 and maximum
                        // 17:20:10: hour 12 gives setMin(9, -1, -1) and setMax(17, -1, -1); hour 9
                        // keeps the maximum at hour level and sets the minimum by the selected
                        // minute; hour 17 narrows only the maximum.
                        if (currentHour > _minHour && currentHour < _maxHour)
                        {
                            _dialog.setMin(_minHour, -1, -1);
                            _dialog.setMax(_maxHour, -1, -1);
                        }
                        else if (currentHour == _minHour && currentHour == _maxHour)
                        {
                            // Minimum and maximum share one hour, so the minimum is set in full.
                            // The maximum reaches seconds only when the minutes match too:
                            // 09:15:30 to 09:15:50 gives setMax(9, 15, 50).
                            _dialog.setMin(_minHour, _minMinute, _minSecond);

                            if (_minMinute == _maxMinute)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                        }
                        else if (currentHour == _minHour)
                        {
                            _dialog.setMax(_maxHour, -1, -1);

                            if (currentMinute == _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                        }
                        else if (currentHour == _maxHour)
                        {
                            if (_maxMinute > 0)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                        }
                    }
                    else
                    {
                        // The base date matches neither bound's day, so both are cleared.
                        _dialog.setMin(-1, -1, -1);
                        _dialog.setMax(-1, -1, -1);
                    }
                }
            }
        });
    }

    /**
     * Minute selection handler: refines the second-level part of the bounds when the hour is
     * already on a boundary hour. Only where both bounds share the base date does it also reset
     * the other bound to hour level.
     */
    private void addMinuteListener()
    {

        final SingleSelectField<String> minute = _dialog.getMinuteSelection();
        final SingleSelectField<String> hour = _dialog.getHourSelection();

        minute.addValueListener(new ValueListener()
        {
            public void onValueChanged(ValueEvent e)
            {
                int currentHour = Integer.parseInt(hour.getValue());
                int currentMinute = Integer.parseInt(minute.getValue());

                if (_minDate != null && _maxDate == null && _currentDate != null)
                {
                    if (sameDateAsMin())
                    {
                        // At the minimum hour, seconds stay bounded only while the minute is at or
                        // below the minimum minute. With minimum 09:15:30, minute 15 gives
                        // setMin(9, 15, 30) and minute 16 gives setMin(9, 15, -1).
                        if (currentHour == _minHour)
                        {
                            if (currentMinute > _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                        }
                    }
                }
                else if (_maxDate != null && _minDate == null && _currentDate != null)
                {
                    if (sameDateAsMax())
                    {
                        // At the maximum hour, seconds are bounded only on the exact maximum
                        // minute; any other minute drops the second limit.
                        if (currentHour == _maxHour)
                        {
                            if (currentMinute == _maxMinute)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                        }
                    }

                }
                else if (_maxDate != null && _minDate != null && _currentDate != null)
                {
                    // Same day checks as in the hour handler; the one-sided branches mirror the
                    // single-bound cases above.
                    boolean sameAsMin = sameDateAsMin();
                    boolean sameAsMax = sameDateAsMax();

                    if (sameAsMax && !sameAsMin)
                    {
                        if (currentHour == _maxHour)
                        {
                            if (currentMinute == _maxMinute)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                        }
                    }
                    else if (sameAsMin && !sameAsMax)
                    {
                        if (currentHour == _minHour)
                        {
                            if (currentMinute > _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                        }
                    }
                    else if (sameAsMin && sameAsMax)
                    {
                        // Both bounds share the hour. When they also share the minute nothing
                        // changes here, because the hour handler sets full precision for that
                        // case. With 09:15:30 to 09:40:10: minute 15 gives setMin(9, 15, 30) and
                        // setMax(9, 40, -1); minute 40 gives setMin(9, 15, -1) and setMax(9, 40,
                        // 10); minute 20 drops both second limits.
                        if (currentHour == _minHour && currentHour == _maxHour)
                        {
                            if (_minMinute != _maxMinute)
                            {
                                if (currentMinute == _minMinute)
                                {
                                    _dialog.setMin(_minHour, _minMinute, _minSecond);
                                    _dialog.setMax(_maxHour, _maxMinute, -1);
                                }
                                else if (currentMinute == _maxMinute)
                                {
                                    _dialog.setMin(_minHour, _minMinute, -1);
                                    _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                                }
                                else
                                {
                                    _dialog.setMin(_minHour, _minMinute, -1);
                                    _dialog.setMax(_maxHour, _maxMinute, -1);
                                }
                            }
                        }
                        else if (currentHour == _minHour)
                        {
                            // On the minimum hour with a later maximum hour, the minimum follows
                            // the selected minute and the maximum is reset to hour level.
                            if (currentMinute > _minMinute)
                            {
                                _dialog.setMin(_minHour, _minMinute, -1);
                            }
                            else
                            {
                                _dialog.setMin(_minHour, _minMinute, _minSecond);
                            }
                            _dialog.setMax(_maxHour, -1, -1);
                        }
                        else if (currentHour == _maxHour)
                        {
                            // On the maximum hour with an earlier minimum hour, the maximum
                            // follows the selected minute and the minimum is reset to hour level.
                            if (currentMinute == _maxMinute)
                            {
                                _dialog.setMax(_maxHour, _maxMinute, _maxSecond);
                            }
                            else
                            {
                                _dialog.setMax(_maxHour, _maxMinute, -1);
                            }
                            _dialog.setMin(_minHour, -1, -1);
                        }
                    }
                    else
                    {
                        _dialog.setMin(-1, -1, -1);
                        _dialog.setMax(-1, -1, -1);
                    }
                }
            }
        });
    }

    /**
     * Builds the hint label by formatting the fixed time 14:30:00 with the same format the text
     * box parses, so the hint shows the expected layout. The calendar is cleared first so no
     * leftover date or field leaks into the value.
     */
    protected Component getExample()
    {
        // Calendar to be used for time format parsing
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Context.currentContext().getFormatLocale());
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, 14); // hour of day
        cal.set(Calendar.MINUTE, 30); // minute
        cal.set(Calendar.SECOND, 0); // second

        Time exampleTime = new Time(cal.getTimeInMillis());

        return new Label(UIMessages.TIME_EXAMPLE.args(_format.format(exampleTime)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText()
    {
        return _text.getValue();
    }

    /**
     * Replaces the zone used to read bound and incoming dates; the display format and the dialog
     * keep the zones they got in the constructor.
     */
    void setTimeZone(TimeZone zone)
    {
        _timeZone = zone;
    }

    /**
     * Returns baseDate plus the edited time of day, or null when baseDate is null or the editor is
     * invalid. With a valid empty time, a new Date equal to baseDate is returned.
     */
    Date getDate(Date baseDate)
    {
        if (baseDate != null && isValid())
        {
            long dateInMillis = baseDate.getTime();

            if (_time != null)
            {
                // add the time of day to the base date
                Calendar cal2 = Calendar.getInstance(TimeZone.getDefault(), Context.currentContext().getFormatLocale());
                cal2.clear();
                cal2.setTime(_time);

                // Hour, minute and second are read in the default zone, the same zone that built
                // _time, so they match the text shown.
                int hour = cal2.get(Calendar.HOUR_OF_DAY);
                int minute = cal2.get(Calendar.MINUTE);
                int second = cal2.get(Calendar.SECOND);

                // The parts are added as milliseconds to the base instant: 14:30:05 adds
                // 14*3600000 + 30*60000 + 5000 = 52205000 ms. The largest sum, for 23:59:59, is
                // 86399000, well inside int range.
                dateInMillis = dateInMillis + (hour * 60 * 60 * 1000) + (minute * 60 * 1000) + (second * 1000);
            }

            return new Date(dateInMillis);
        }

        //fall back if not valid!
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(Object text)
    {
        _text.setValue(StringUtil.toString(text));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Time value)
    {
        // Exactly one null counts as a change, both null never does, and two times count as
        // different when ObjectUtil.compareTo is nonzero. Only a change updates the text and the
        // button style and fires an event, so repeated calls with an equal time are silent.
        boolean nullMismatch = (_time == null && value != null || _time != null && value == null);
        boolean valueMismatch = (_time != null || value != null) && (nullMismatch || ObjectUtil.compareTo(_time, value) != 0);

        if (valueMismatch)
        {
            _time = value;

            // Null clears the box and the HAS_VALUE style; a time is formatted with _format, so
            // the text matches what parsing expects.
            if (value != null)
            {
                _text.setValue(_format.format(_time));
                _popupButton.addStyle(Style.HAS_VALUE);
            }
            else
            {
                _text.setValue(null);
                _popupButton.removeStyle(Style.HAS_VALUE);
            }
            fireValueChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Time getValue() throws ValidationException
    {
        // Returns the last parsed or set time; nothing is thrown here even though the signature
        // allows a ValidationException.
        return _time;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addValueListener(ValueListener l)
    {
        // Listeners are registered on this panel for VALUE_CHANGED, the event that
        // fireValueChanged raises from setValue(Time) and onValueChanged.
        addListener(EventType.VALUE_CHANGED, l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeValueListener(ValueListener l)
    {
        removeListener(EventType.VALUE_CHANGED, l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaceholder(Object placeholder)
    {
        _text.setPlaceholder(placeholder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequired(boolean required)
    {
        _text.setRequired(required);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLabeledBy(Component c)
    {
        _text.setLabeledBy(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLabel(Object text)
    {
        _text.setLabel(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        return _text.getLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onValueChanged(ValueEvent e)
    {
        // Handles text box changes by reparsing the whole text and always firing a value-changed
        // event, even when the parsed time is unchanged. Empty text is not null, so it goes to the
        // parser; a ParseException there or on any unparseable entry sets _time to null.
        try
        {
            String text = _text.getValue();

            if (text != null)
            {
                // parse the time
                Date date = (Date)_format.parseObject(text);
                // Only the parsed instant's milliseconds are kept as the Time value.
                _time = new Time(date.getTime());
                _popupButton.addStyle(Style.HAS_VALUE);
            }
            else
            {
                _time = null;
                _popupButton.removeStyle(Style.HAS_VALUE);
            }
        }
        catch (ParseException ex)
        {
            _time = null;
            _popupButton.removeStyle(Style.HAS_VALUE);
        }

        fireValueChanged();
    }

    /**
     * Stores the day the time belongs to. setMinimum(Date), setMaximum(Date) and the dialog
     * listeners narrow bounds only while it is non-null, and inside a date/time editor isValid
     * treats null as no day chosen.
     */
    void setBaseDate(Date date)
    {
        _currentDate = date;
    }

    /**
     * Marks use inside a date/time editor, which makes isValid reject any time while no base date
     * is set.
     */
    void setForDateTimeEditor(boolean forDateTimeEditor)
    {
        _forDateTimeEditor = forDateTimeEditor;
    }

    /** Sets this editor's time from the time of day of the given date. */
    void setValue(Date date)
    {
        // Reads the instant's hour, minute and second in _timeZone when one is set, otherwise in
        // the context calendar's own zone, then rebuilds _time through setTime. Unlike
        // setValue(Time), neither branch fires a value-changed event.
        if (date != null)
        {
            Calendar cal = Context.currentContext().getCalendar();
            cal.clear();
            cal.setTime(date);
            // Calling setTimeZone after setTime keeps the instant and recomputes the fields in the
            // new zone, so the hour read below is the hour in _timeZone.
            if (_timeZone != null)
            {
                cal.setTimeZone(_timeZone);
            }

            // NOTE: this does not consider the currentDate as a part
            // of setting the hour/min/second
            // What we get is the time as it was sent through from
            // DateTimeEditor
            setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
        else
        {
            // A null date clears the text, the button style and _time together.
            _text.setValue(null);
            _popupButton.removeStyle(Style.HAS_VALUE);
            _time = null;
        }
    }

    /**
     * Builds _time on a cleared calendar in the default zone, the zone the display format uses, so
     * the formatted text shows exactly the given hour, minute and second. No event is fired.
     */
    private void setTime(int hour, int minute, int second)
    {

        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Context.currentContext().getFormatLocale());
        cal.clear();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        _time = new Time(cal.getTimeInMillis());
        _text.setValue(_format.format(_time));
        _popupButton.addStyle(Style.HAS_VALUE);
    }

    /**
     * Stores the minimum date. Only once a base date is set does it read the date's time of day in
     * _timeZone and bound the dialog for the base day; called before setBaseDate it just records
     * the date.
     */
    void setMinimum(Date date)
    {
        _minDate = date;

        // if non-null, means the _CurrentDate in TimeEditor has been set
        if (_currentDate != null)
        {
            Calendar cal = Context.currentContext().getCalendar();
            cal.clear();
            cal.setTime(date);
            if (_timeZone != null)
            {
                cal.setTimeZone(_timeZone);
            }

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // If the base day is the minimum's day, the minimum time applies through
            // setMinimum(int, int, int). If it is instead the maximum's day, the minimum is
            // cleared and the maximum is kept at hour level; on any other day the minimum is
            // cleared.
            if (sameDateAsMin())
            {
                setMinimum(hour, minute, second);
            }
            else if (_maxDate != null && sameDateAsMax())
            {
                _dialog.setMin(-1, -1, -1);
                _dialog.setMax(_maxHour, -1, -1);
            }
            else
            {
                _dialog.setMin(-1, -1, -1);
            }
        }
    }

    /**
     * Compares year, month and day of _minDate and _currentDate, both read in _timeZone when set.
     * Both fields must be non-null; callers test _currentDate before calling.
     */
    boolean sameDateAsMin()
    {
        Calendar cal = Context.currentContext().getCalendar();
        cal.clear();
        cal.setTime(_minDate);
        if (_timeZone != null)
        {
            cal.setTimeZone(_timeZone);
        }
        int minDate = cal.get(Calendar.DATE);
        int minMonth = cal.get(Calendar.MONTH);
        int minYear = cal.get(Calendar.YEAR);

        // clear() resets the fields but keeps the zone set above, so the base date is read in the
        // same zone as the minimum.
        cal.clear();
        cal.setTime(_currentDate);
        int currentDate = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        if (currentYear == minYear && currentMonth == minMonth && currentDate == minDate)
        {
            return true;
        }

        return false;
    }

    /**
     * Same comparison as sameDateAsMin, made against _maxDate.
     */
    boolean sameDateAsMax()
    {
        Calendar cal = Context.currentContext().getCalendar();
        cal.clear();
        cal.setTime(_maxDate);
        if (_timeZone != null)
        {
            cal.setTimeZone(_timeZone);
        }
        int maxDate = cal.get(Calendar.DATE);
        int maxMonth = cal.get(Calendar.MONTH);
        int maxYear = cal.get(Calendar.YEAR);

        cal.clear();
        cal.setTime(_currentDate);
        int currentDate = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        if (currentYear == maxYear && currentMonth == maxMonth && currentDate == maxDate)
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the maximum date. Once a base date exists, the maximum's time of day in _timeZone
     * bounds the dialog only when the base day is the maximum's day; any other day clears the
     * dialog's maximum.
     */
    void setMaximum(Date date)
    {
        _maxDate = date;

        // if non-null, means the _CurrentDate in TimeEditor has been set
        if (_currentDate != null)
        {
            Calendar cal = Context.currentContext().getCalendar();
            cal.clear();
            cal.setTime(date);
            if (_timeZone != null)
            {
                cal.setTimeZone(_timeZone);
            }

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            if (sameDateAsMax())
            {
                setMaximum(hour, minute, second);
            }
            else
            {
                _dialog.setMax(-1, -1, -1);
            }
        }
    }

    /**
     * Stores the maximum time and sends bounds to the dialog. When a minimum date exists it also
     * reads _maxDate, so the maximum date must already be stored, as setMaximum(Date) does before
     * calling here.
     */
    void setMaximum(int hour, int minute, int second)
    {
        _maxHour = hour;
        _maxMinute = minute;
        _maxSecond = second;

        if (_minDate != null)
        {
            Calendar cal = Context.currentContext().getCalendar();
            cal.clear();
            // The zone is set before setTime here; either order yields fields in _timeZone, and
            // clear() below keeps it for the minimum date.
            if (_timeZone != null)
            {
                cal.setTimeZone(_timeZone);
            }
            cal.setTime(_maxDate);
            int maxDate = cal.get(Calendar.DATE);
            int maxMonth = cal.get(Calendar.MONTH);
            int maxYear = cal.get(Calendar.YEAR);

            cal.clear();
            cal.setTime(_minDate);
            int minDate = cal.get(Calendar.DATE);
            int minMonth = cal.get(Calendar.MONTH);
            int minYear = cal.get(Calendar.YEAR);

            // The minimum's time of day is taken from _minDate itself, not from the stored
            // _minHour fields.
            int minHour = cal.get(Calendar.HOUR_OF_DAY);
            int minMinute = cal.get(Calendar.MINUTE);
            int minSecond = cal.get(Calendar.SECOND);

            // Both bounds on one day: the minimum is set in full, and how much of the maximum
            // applies depends on whether the hours and minutes coincide. Min 09:15:30 with max
            // 17:20:10 gives setMax(17, -1, -1); min 09:15:30 with max 09:15:50 gives setMax(9,
            // 15, 50).
            if (maxYear == minYear && maxMonth == minMonth && maxDate == minDate)
            {
                if (minHour < hour)
                {
                    _dialog.setMin(minHour, minMinute, minSecond);
                    _dialog.setMax(hour, -1, -1);
                }
                else
                {
                    _dialog.setMin(minHour, minMinute, minSecond);
                    if (minMinute == minute)
                    {
                        _dialog.setMax(hour, minute, second);
                    }
                    else
                    {
                        _dialog.setMax(hour, minute, -1);
                    }
                }
            }
            else
            {
                _dialog.setMin(-1, -1, -1);
                // On different days the minimum is cleared and the maximum is hour-level unless
                // its hour is 0; then minutes are bounded, and seconds too when the minute is 0.
                // So 13:45:00 gives setMax(13, -1, -1), 00:05:00 gives setMax(0, 5, -1) and
                // 00:00:20 gives setMax(0, 0, 20).
                if (hour != 0)
                {
                    _dialog.setMax(hour, -1, -1);
                }
                else
                {
                    if (minute > 0)
                    {
                        _dialog.setMax(hour, minute, -1);
                    }
                    else
                    {
                        _dialog.setMax(hour, minute, second);
                    }
                }
            }
        }
        else
        {
            // No minimum date: the same hour-0 rule as above applies.
            if (hour != 0)
            {
                _dialog.setMax(hour, -1, -1);
            }
            else
            {
                if (minute > 0)
                {
                    _dialog.setMax(hour, minute, -1);
                }
                else
                {
                    _dialog.setMax(hour, minute, second);
                }
            }
        }
    }

    /**
     * Stores the minimum time and sends bounds to the dialog. When a maximum date exists it reads
     * both _maxDate and _minDate, so setMinimum(Date) must have stored the minimum date first.
     */
    void setMinimum(int hour, int minute, int second)
    {
        _minHour = hour;
        _minMinute = minute;
        _minSecond = second;

        if (_maxDate != null)
        {

            Calendar cal = Context.currentContext().getCalendar();
            cal.clear();
            if (_timeZone != null)
            {
                cal.setTimeZone(_timeZone);
            }
            cal.setTime(_maxDate);
            int maxDate = cal.get(Calendar.DATE);
            int maxMonth = cal.get(Calendar.MONTH);
            int maxYear = cal.get(Calendar.YEAR);
            // The maximum's time of day comes from _maxDate, not from the stored _maxHour fields.
            int maxHour = cal.get(Calendar.HOUR_OF_DAY);
            int maxMinute = cal.get(Calendar.MINUTE);
            int maxSecond = cal.get(Calendar.SECOND);

            cal.clear();
            cal.setTime(_minDate);
            int minDate = cal.get(Calendar.DATE);
            int minMonth = cal.get(Calendar.MONTH);
            int minYear = cal.get(Calendar.YEAR);

            // Both bounds on one day: an earlier minimum hour leaves the maximum at hour level;
            // otherwise the maximum reaches seconds only when the minutes match. Min 09:15:30 with
            // max 09:40:10 gives setMax(9, 40, -1) and setMin(9, 15, 30).
            if (maxYear == minYear && maxMonth == minMonth && maxDate == minDate)
            {
                if (hour < maxHour)
                {
                    _dialog.setMax(maxHour, -1, -1);
                    _dialog.setMin(hour, minute, second);
                }
                else
                {
                    if (maxMinute == minute)
                    {
                        _dialog.setMax(maxHour, maxMinute, maxSecond);
                    }
                    else
                    {
                        _dialog.setMax(maxHour, maxMinute, -1);
                    }
                    _dialog.setMin(hour, minute, second);
                }
            }
            else
            {
                // Bounds on different days: the maximum is cleared and the minimum is set in full.
                _dialog.setMax(-1, -1, -1);
                _dialog.setMin(hour, minute, second);
            }

        }
        else
        {
            // No maximum date: only the minimum is set, with all three units.
            _dialog.setMin(hour, minute, second);
        }
    }

    /**
     * Puts the name property on the wrapper that holds the text box when the example layout is
     * used, otherwise on this panel.
     */
    public void setName(String name)
    {

        if (_fieldWrapper == null)
        {
            set(Property.NAME, name);
        }
        else
        {
            _fieldWrapper.set(Property.NAME, name);
        }
    }
}
