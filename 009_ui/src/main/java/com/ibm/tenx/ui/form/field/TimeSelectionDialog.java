/*
 * Shows a popup form where the user picks a time of day from hour, minute and optional second
 * lists, plus an optional fractional-second spinner and a time zone label. It converts those picks
 * to and from java.sql.Time or LocalTime. createContent builds the form and fields; the
 * constructor then removes the parts that are turned off and records the zone name. Package-level
 * setMin and setMax narrow the choice lists, and each update rebuilds the lists while keeping the
 * current pick. doApply keeps the dialog open while the fractional-second value fails validation.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DialogPopupPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Orientation;

import java.sql.Time;
import java.time.LocalTime;

public class TimeSelectionDialog extends DialogPopupPanel {
	private boolean _includeSeconds;
	private boolean _includeNanoSeconds;
	private Form _form;
	private SingleSelectField<String> _hour;
	private SingleSelectField<String> _minutes;
	private SingleSelectField<String> _seconds;
	private IntegerField _nanoSeconds;
	private LabelField _timeZoneField;
	/**
	 * Each min and max bound below uses -1 for no bound; the update methods then fall back to 0
	 * and to the field's top value (23, 59 or 999999999).
	 */
	private int _minHour;

	private int _minMinute;

	private int _minSecond;

	private int _minNanoSecond;

	private int _maxHour;

	private int _maxMinute;

	private int _maxSecond;

	private int _maxNanoSecond;

	/**
	 * Constructor
	 * 
	 * @param includeSeconds
	 *            <code>true</code> if the seconds field is displayed.
	 */
	public TimeSelectionDialog(boolean includeSeconds, TimeZone timeZone) {
		this(includeSeconds, false, timeZone);
	}

	/**
	 * This body reads _form and the field references, so createContent must have set them before
	 * it runs, or the removeField and setValue calls throw NullPointerException.
	 */
	public TimeSelectionDialog(boolean includeSeconds, boolean includeNanoSeconds, TimeZone timeZone) {
		super(UIMessages.SELECT_TIME);
		set(Property.ADD_SHARK_FIN, true);
		setDraggable(false);

		_includeSeconds = includeSeconds;
		if (!_includeSeconds) {
			_form.removeField(_seconds);
		}

		_includeNanoSeconds = includeNanoSeconds;
		if (!_includeNanoSeconds) {
			_form.removeField(_nanoSeconds);
		}

		if (timeZone == null) {
			_form.removeField(_timeZoneField);
		} else {
			// The zone is only shown, by display name in the current context locale; getCalendar
			// does not use it and works in the JVM default zone.
			_timeZoneField.setValue(timeZone.getDisplayName(Context.currentContext().getLocale()));
		}

		// Resetting every bound to -1 and rebuilding gives full ranges: hours 0 to 23, minutes and
		// seconds 0 to 59, fractions 0 to 999999999.
		_minHour = -1;
		_minMinute = -1;
		_minSecond = -1;
		_maxHour = -1;
		_maxMinute = -1;
		_maxSecond = -1;
		_minNanoSecond = -1;
		_maxNanoSecond = -1;
		updateSelectionFields();
		updateNanoSecondField();
	}

	@Override
	protected Component getDefaultFocusable() {
		return _hour;
	}

	/**
	 * The three bounds apply to each list on its own, not as one combined time: setMax(17, 30, 0)
	 * offers minutes 0 to 30 and only second 0 for every hour, including 9.
	 */
	void setMax(int hour, int minute, int second) {

		_maxHour = hour;
		_maxMinute = minute;
		_maxSecond = second;

		updateSelectionFields();
	}

	void setMin(int hour, int minute, int second) {

		_minHour = hour;
		_minMinute = minute;
		_minSecond = second;

		updateSelectionFields();
	}

	void setMaxNanoSecond(int nanoSecond) {

		_maxNanoSecond = nanoSecond;
		updateNanoSecondField();
	}

	void setMinNanoSecond(int nanoSecond) {

		_minNanoSecond = nanoSecond;
		updateNanoSecondField();
	}

	private void updateNanoSecondField() {
		int nanoSecondMin = _minNanoSecond == -1 ? 0 : _minNanoSecond;
		int nanoSecondMax = _maxNanoSecond == -1 ? 999999999 : _maxNanoSecond;
		_nanoSeconds.setMinimumValue(nanoSecondMin);
		_nanoSeconds.setMaximumValue(nanoSecondMax);
	}

	private void updateSelectionFields() {
		// Starts from the platform's 24-hour setting, then lets a forced Context time format
		// override it.
		String timeFormatIndicator = DateUtil.isTimeFormat24Hour() ? "24" : "12";
		Context.TimeFormat format = Context.getTimeFormat();
		if (format == Context.TimeFormat.FORCE_24) {
			timeFormatIndicator = "24";
		} else if (format == Context.TimeFormat.FORCE_12) {
			timeFormatIndicator = "12";
		}

		int hourMin = _minHour == -1 ? 0 : _minHour;
		int hourMax = _maxHour == -1 ? 23 : _maxHour;
		// Each current value is read before removeAllItems so it can be put back after the list is
		// refilled.
		String currentHour = _hour.getValue();
		_hour.removeAllItems();
		for (int i = hourMin; i <= hourMax; i++) {
			// The label is a message key built from the indicator and the hour, so in 12-hour mode
			// hour 13 looks up the key ending HOUR_12_13 while its value stays "13".
			_hour.addItem(Integer.toString(i), new Message(String.format("com.ibm.tenx.ui.UIMessages.HOUR_%1$s_%2$s", timeFormatIndicator, i)));
		}

		int minuteMin = _minMinute == -1 ? 0 : _minMinute;
		int minuteMax = _maxMinute == -1 ? 59 : _maxMinute;
		String currentMinute = _minutes.getValue();
		_minutes.removeAllItems();
		for (int i = minuteMin; i <= minuteMax; i++) {
			// Values are plain numbers as text, while labels are padded to two digits, so value
			// "5" shows as "05".
			_minutes.addItem(Integer.toString(i), String.format("%02d", i));
		}

		int secondMin = _minSecond == -1 ? 0 : _minSecond;
		int secondMax = _maxSecond == -1 ? 59 : _maxSecond;
		String currentSecond = _seconds.getValue();
		_seconds.removeAllItems();
		for (int i = secondMin; i <= secondMax; i++) {
			_seconds.addItem(Integer.toString(i), String.format("%02d", i));
		}

		if (currentHour != null) {
			_hour.setValue(currentHour, false);
		}
		if (currentMinute != null) {
			_minutes.setValue(currentMinute, false);
		}
		if (currentSecond != null) {
			_seconds.setValue(currentSecond, false);
		}
	}

	SingleSelectField<String> getHourSelection() {
		return _hour;
	}

	SingleSelectField<String> getMinuteSelection() {
		return _minutes;
	}

	@Override
	protected Component createContent() {
		_form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
		_form.setReservedEditorTrailerWidth(new Extent(0));
		_form.setMode(FormMode.EDIT);
		_form.setLabelOrientation(Orientation.VERTICAL);
		_form.addGroup(null, 1);

		_hour = createSingleSelectField(UIMessages.HOUR_LABEL);
		_form.addField(_hour);

		_minutes = createSingleSelectField(UIMessages.MINUTES_LABEL);
		_form.addField(_minutes);

		_seconds = createSingleSelectField(UIMessages.SECONDS_LABEL);
		_form.addField(_seconds);

		updateSelectionFields();

		_nanoSeconds = createNanoSecondsField();
		updateNanoSecondField();
		_form.addField(_nanoSeconds);

		_timeZoneField = new LabelField(UIMessages.TIME_ZONE_LABEL);
		_timeZoneField.setDisplayColonAfterLabel(false);
		_form.add(_timeZoneField);

		return _form;
	}

	private IntegerField createNanoSecondsField() {
		IntegerField field = new IntegerField(UIMessages.FRACTIONAL_SECOND_LABEL, true, NumberField.EditorType.SPINNER);
		field.setRequiredFieldIdentificationStrategy(BehaviorDefaults.RequiredFieldIdentificationStrategy.DO_NOT_IDENTIFY_REQUIRED_FIELDS);
		field.setDisplayColonAfterLabel(false);
		field.setMode(FormMode.EDIT);
		return field;
	}

	private static SingleSelectField<String> createSingleSelectField(Object label) {
		SingleSelectField<String> field = new SingleSelectField<>(label, true);
		field.setRequiredFieldIdentificationStrategy(BehaviorDefaults.RequiredFieldIdentificationStrategy.DO_NOT_IDENTIFY_REQUIRED_FIELDS);
		field.setDisplayColonAfterLabel(false);
		field.setMode(FormMode.EDIT);
		return field;
	}

	/**
	 * The calendar is cleared first, so only the time fields are set and the date part keeps the
	 * calendar's cleared default; fractional seconds are not carried. Integer.parseInt throws
	 * NumberFormatException if the hour or minute has no selection.
	 */
	public Time getTime() {
		Calendar calendar = getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(_hour.getValue()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(_minutes.getValue()));

		if (_includeSeconds) {
			calendar.set(Calendar.SECOND, Integer.parseInt(_seconds.getValue()));
		} else {
			calendar.set(Calendar.SECOND, 0);
		}

		return new Time(calendar.getTimeInMillis());
	}

	/**
	 * The time is read in the JVM default zone, matching getTime. A null time selects the first
	 * item of each list, which is the lowest allowed value because lists are filled in ascending
	 * order; the fractional field is left untouched.
	 */
	public void setTime(Time time) {
		if (time != null) {
			Calendar calendar = getCalendar();
			calendar.setTimeInMillis(time.getTime());

			_hour.setValue(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
			_minutes.setValue(Integer.toString(calendar.get(Calendar.MINUTE)));
			if (_includeSeconds) {
				_seconds.setValue(Integer.toString(calendar.get(Calendar.SECOND)));
			}
		} else {
			_hour.setValue(_hour.getItem(0));
			_minutes.setValue(_minutes.getItem(0));
			if (_includeSeconds) {
				_seconds.setValue(_seconds.getItem(0));
			}
		}
	}

	/**
	 * Hidden parts count as 0, so with seconds and fractions off, a pick of 9 and 5 gives 09:05.
	 */
	public LocalTime getLocalTime() {
		int hour = Integer.parseInt(_hour.getValue());
		int minute = Integer.parseInt(_minutes.getValue());
		int second = 0;
		int nanoSecond = 0;

		if (_includeSeconds) {
			second = Integer.parseInt(_seconds.getValue());
		}

		if (_includeNanoSeconds) {
			nanoSecond = _nanoSeconds.getValue();
		}

		return LocalTime.of(hour, minute, second, nanoSecond);
	}

	/**
	 * Unlike setTime, this also sets the fractional spinner, and a null time puts it back to 0.
	 */
	public void setLocalTime(LocalTime time) {
		if (time != null) {
			_hour.setValue(Integer.toString(time.getHour()));
			_minutes.setValue(Integer.toString(time.getMinute()));
			if (_includeSeconds) {
				_seconds.setValue(Integer.toString(time.getSecond()));
			}

			if (_includeNanoSeconds) {
				_nanoSeconds.setValue(time.getNano());
			}
		} else {
			_hour.setValue(_hour.getItem(0));
			_minutes.setValue(_minutes.getItem(0));
			if (_includeSeconds) {
				_seconds.setValue(_seconds.getItem(0));
			}

			if (_includeNanoSeconds) {
				_nanoSeconds.setValue(0);
			}
		}
	}

	/**
	 * clear() drops the current instant so that fields set later are not mixed with the present
	 * date and time; the format locale supplies the calendar rules.
	 */
	private Calendar getCalendar() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Context.currentContext().getFormatLocale());
		cal.clear();
		return cal;
	}

	@Override
	protected void doApply() {
		// Only the fractional spinner is validated here. When its value breaks the spinner bounds,
		// hide-after-apply is turned off so the dialog stays open and shows the error. A later
		// valid apply turns it on again before calling the parent apply.
		if (_includeNanoSeconds) {
			try {
				_nanoSeconds.validate();
				if (!_hideAfterApply) {
					setHideAfterApply(true);
				}
				super.doApply();
			} catch (ValidationException e) {
				setHideAfterApply(false);
				_nanoSeconds.setError(e.getLocalizedMessage());
			}
		} else {
			super.doApply();
		}
	}
}
