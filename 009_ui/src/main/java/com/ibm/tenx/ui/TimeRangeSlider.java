/*
 * Wraps a client-side slider for choosing a time range. The bounds, current range, scale spacing,
 * span limits, locale and display format are each stored as a component property for the client to
 * render. The constructor fills them all with defaults taken from its arguments. getValue rebuilds
 * a TimeRange from the stored value properties, and value-changed events from the client are
 * passed on to registered ValueListeners.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.TimeRange;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasValue;

import java.util.Locale;

/**
 * Display a slider to select a time range.
 *
 */
public class TimeRangeSlider extends Component implements HasValueListeners, HasValue<TimeRange> {

	public enum TimeFormat {
		HOUR_MINUTE("hm"),
		HOUR_MINUTE_SECOND("hms");
		
		private String _style;
		
		TimeFormat(String style) {
			_style = style;
		}
		
		public String getStyle() {
			return _style;
		}
	}
	
	/**
	 * The value must be non-null, since both setValue and the private setMaxHours read from it;
	 * the initial span of the value becomes the largest span allowed.
	 */
	public TimeRangeSlider(int minHour, int minMin, int maxHour, int maxMin, TimeRange value) {
		setMin(minHour, minMin);
		setMax(maxHour, maxMin);
		setValue(value);
		setScaleIntervalHours(4);
		setLocale();
		// Width is 50 per hour of the bounds: bounds 8 to 18 give (18 - 8) * 50 = 500, and the
		// minute parts of the bounds are ignored.
		setWidth((maxHour - minHour) * 50);
		setMinHours(1);
		setMaxHours(value);
		setTimeFormat(TimeFormat.HOUR_MINUTE);
	}
	
	private void setMaxHours(TimeRange value) {
		// Spans are counted in minutes and then cut down to whole hours: 09:30 to 17:15 gives 1035
		// - 570 = 465 minutes, and 465 / 60 = 7.
		long from = (value.getFromHour() * 60) + value.getFromMin();
		long to = (value.getToHour() * 60) + value.getToMin();
		setMaxHours((int)(to - from)/60);
	}

	private void setLocale() {
		Locale locale = Context.currentContext().getLocale();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Locale.getCountry returns an empty string when no country is set, so the tag is either
		// the language alone, such as "en", or a pair such as "en-US".
		if(country.isEmpty()) {
			set(Property.LOCALE, language);
		} else {
			set(Property.LOCALE, language + "-" + country);
		}
	}

	public void setMin(int hour, int min) {
		set(Property.BOUNDS_MIN_HOUR, hour);
		set(Property.BOUNDS_MIN_MIN, min);
	}

	public void setMax(int hour, int min) {
		set(Property.BOUNDS_MAX_HOUR, hour);
		set(Property.BOUNDS_MAX_MIN, min);
	}
	
	/**
	 * Set the interval between labels on the slider scale, in hours.
	 * 
	 * @param hours
	 */
	public void setScaleIntervalHours(int hours) {
		set(Property.SCALE_INTERVAL_HOURS, hours);
		set(Property.SCALE_INTERVAL_MINUTES, -1);
	}
	
	/**
	 * Set the interval between labels on the slider scale, in minutes.
	 * 
	 * @param minutes
	 */
	public void setScaleIntervalMinutes(int minutes) {
		set(Property.SCALE_INTERVAL_MINUTES, minutes);
		set(Property.SCALE_INTERVAL_HOURS, -1);
	}
	
	/**
	 * Set the maximum number of hours the interval can span.
	 * 
	 * @param hours
	 */
	public void setMaxHours(int hours) {
		set(Property.MAX_HOURS, hours);
	}
	
	/**
	 * Set the minimum number of hours the interval can span.
	 * 
	 * @param hours
	 */
	public void setMinHours(int hours) {
		set(Property.MIN_HOURS, hours);
	}
	
	/**
	 * Set the time display format shown to the user.
	 * 
	 * @param format
	 */
	public void setTimeFormat(TimeFormat format) {
		set(Property.FORMAT, format.getStyle());
	}
	
	/**
	 * Splits the range into four int properties; a null range throws NullPointerException.
	 */
	@Override
	public void setValue(TimeRange value) {
		set(Property.VALUE_MIN_HOUR, value.getFromHour());
		set(Property.VALUE_MIN_MIN, value.getFromMin());
		set(Property.VALUE_MAX_HOUR, value.getToHour());
		set(Property.VALUE_MAX_MIN, value.getToMin());
	}

	@Override
	public TimeRange getValue() {
		return new TimeRange(
				getInt(Property.VALUE_MIN_HOUR),
				getInt(Property.VALUE_MIN_MIN),
				getInt(Property.VALUE_MAX_HOUR),
				getInt(Property.VALUE_MAX_MIN));
	}

	@Override
	public void addValueListener(ValueListener l) {
		addListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void removeValueListener(ValueListener l) {
		removeListener(EventType.VALUE_CHANGED, l);
	}
	
	@Override
	public void fireEvent(ComponentEvent e) {
		// Client VALUE_CHANGED events are fired again through fireValueChanged so that listeners
		// added by addValueListener are notified; every other event type goes to the base class.
		if (e.getType() == EventType.VALUE_CHANGED) {
			fireValueChanged();
		}
    	else {
    		super.fireEvent(e);
    	}
	}
	
	@Override
	protected ComponentType getType() {
		return ComponentType.TIME_RANGE_SLIDER;
	}

}
