/*
 * Integer editor component that keeps its state in component properties. setValue clamps to the
 * optional min and max and clears the text property, so getText then derives its text from the
 * value; getValue accepts a stored Integer, any Number or a text form and turns it into an int.
 * Value-changed events are routed to fireValueChanged instead of the superclass, and an unset mode
 * or delay falls back to AFTER_DELAY and 300.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.ValueChangedMode;

public class Spinner extends Component implements FieldEditor<Integer>, HasValueChangedMode, Draggable {
	public Spinner() {
		setCanReceiveFocus(true);
		setValueChangedMode(ValueChangedMode.AFTER_DELAY);
		addStyle(ComponentType.SPINNER.name());
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.SPINNER;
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
	public void setPlaceholder(Object placeholder) {
		set(Property.PLACEHOLDER, placeholder);
	}

	/**
	 * Sets whether a value is required or not.
	 */
	@Override
	public void setRequired(boolean required) {
		set(Property.REQUIRED, required);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Controls how and when the value changed event fires.
	 */
	@Override
	public void setValueChangedMode(ValueChangedMode valueChangedMode) {
		set(Property.VALUE_CHANGED_MODE, valueChangedMode);
	}

	@Override
	public ValueChangedMode getValueChangedMode() {
		ValueChangedMode mode = (ValueChangedMode) get(Property.VALUE_CHANGED_MODE);

		if (mode == null) {
			mode = ValueChangedMode.AFTER_DELAY;
		}

		return mode;
	}

	@Override
	public void setValueChangedDelay(int valueChangedDelay) {
		// Negative delays are stored as 0.
		if (valueChangedDelay < 0) {
			valueChangedDelay = 0;
		}

		set(Property.VALUE_CHANGED_DELAY, valueChangedDelay);
	}

	@Override
	public int getValueChangedDelay() {
		Integer valueChangedDelay = (Integer) get(Property.VALUE_CHANGED_DELAY);

		if (valueChangedDelay == null) {
			valueChangedDelay = 300;
		}

		return valueChangedDelay.intValue();
	}

	public void setMin(Integer min) {
		if (min != null && min.intValue() < Integer.MIN_VALUE) {
			throw new IllegalArgumentException("Minimum value for Spinner is " + Integer.MIN_VALUE);
		}
		set(Property.MIN_VALUE, min);
	}

	public Integer getMin() {
		return (Integer) get(Property.MIN_VALUE);
	}

	public void setMax(Integer max) {
		if (max != null && max.intValue() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Maximum value for Spinner is " + Integer.MAX_VALUE);
		}
		set(Property.MAX_VALUE, max);
	}

	public Integer getMax() {
		return (Integer) get(Property.MAX_VALUE);
	}

	@Override
	public void setValue(Integer value) {
		// Max is checked first, and min only when the value is not above max. Example: with min 0
		// and max 10, 15 becomes 10 and -3 becomes 0; a null value is stored as is.
		if (value != null) {
			if (getMax() != null && value > getMax()) {
				value = getMax();
			} else if (getMin() != null && value < getMin()) {
				value = getMin();
			}
		}
		set(Property.VALUE, value);

		set(Property.TEXT, null);
	}

	/**
	 * Drops any fraction: a stored Double 3.9 gives 3, and the text "12.7" is cut at the dot to
	 * "12" and gives 12.
	 */
	@Override
	public Integer getValue() throws ValidationException {
	    Object value = get(Property.VALUE);
	    if (value == null) {
	      return null;
	    } else if (value instanceof Integer) {
	      return (Integer) value;
	    } else if (value instanceof Number) {
	      return ((Number) value).intValue();
	    } else {
	      // the decimal part will be truncated
	      String s = value.toString();
	      int index = s.indexOf(".");
	      if (index != -1) {
	        s = s.substring(0, index);
	      }
	      return Integer.parseInt(s);
	    }
	}

	@Override
	public void setDraggable(boolean draggable) {
		set(Property.DRAGGABLE, draggable);
	}

	@Override
	public boolean isDraggable() {
		return getBoolean(Property.DRAGGABLE);
	}

	@Override
	public void fireEvent(ComponentEvent e) {
		// The event itself is not passed on; fireValueChanged is called in its place.
		if (e.getType() == EventType.VALUE_CHANGED) {
			fireValueChanged();
		} else {
			super.fireEvent(e);
		}
	}

	/**
	 * A text property set elsewhere is returned unchanged; otherwise the value's decimal form is
	 * returned, or null when there is no value or getValue throws.
	 */
	public String getText() {
		String text = getString(Property.TEXT);
		if (text == null) {
			Number value = null;
			try {
				value = getValue();
			} catch (ValidationException e) {
			}

			if (value != null) {
				text = value.toString();
			}
		}

		return text;
	}

	@Override
	public void setDragText(Object text) {
		set(Property.DRAG_TEXT, StringUtil.toString(text));
	}
}
