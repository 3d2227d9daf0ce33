package com.ibm.tenx.ui;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.form.field.FieldViewer;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.ValueChangedMode;

/**
 * Shared base class for TextBox, and TextArea.
 * 
 * 
 * @see TextBox
 * @see TextArea
 */
public abstract class TextComponent extends AbstractFieldEditor<String> 
	implements FieldViewer, HasActionListeners, HasValueChangedMode, Draggable {

	protected TextComponent() {
		super(true);
		// Trimming is on by default, so values with leading or trailing spaces are stored trimmed.
		setTrimSpaces(true);
	}
	
	/**
	 * Set whether leading and trailing whitespace should be trimmed before
	 * fetching or updating the underlying value. This is set to true by default.
	 * @param trimSpaces
	 */
	public void setTrimSpaces(boolean trimSpaces) {
		set(Property.TRIM_SPACES, trimSpaces);
	}
	
	public boolean shouldTrimSpaces() {
		return getBoolean(Property.TRIM_SPACES);
	}
	
	/**
	 * Set if the text component is read only.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		set(Property.READ_ONLY, readOnly);
	}
	
	/**
	 * @return true if the text component is read only
	 */
	public boolean isReadOnly() {
		return getBoolean(Property.READ_ONLY);
	}
	
	@Override
	public String getValue() {
		String value = null;
		try {
			value = super.getValue();
		} catch (ValidationException e) {
			//don't expect this exception from a text component
			throw new BaseRuntimeException(e);
		}
		// Trimming and truncation are applied on read as well, so text the client sent beyond the
		// limit is cut here.
		value = trimAndTruncateIfNeeded(value);
		return value;
	}
	
	/**
	 * Set the value in this component
	 * @param value value to set
	 */
	@Override
	public void setValue(String value) {
		value = trimAndTruncateIfNeeded(value);
		super.setValue(value);
	}

	private String trimAndTruncateIfNeeded(String value) {
		if (value != null) {
			if (shouldTrimSpaces()) {
				value = value.trim();
			}
			//truncate if the maximum length is exceeded
			int length = StringUtil.getSemanticLength(value, Context.currentContext().getLocale());
			// Empty or all-space input becomes null, so a blank field reads as no value.
			if (length == 0) {
				value = null;
			}
			else {
				int maxLength = getLength();
				// A maxLength of 0 or less means no limit; for example length 12 with limit 10 is
				// cut to 10.
				if (maxLength > 0 && length > maxLength) {
					value = StringUtil.truncate(value, maxLength, false);
				}
			}
		}
		return value;
	}
	
	/**
	 * Get the maximum number of characters to allow in this component.
	 * 
	 * @return int maximum number of characters (or 0 if no restriction)
	 */
	public int getLength() {
		return getInt(Property.LENGTH);
	}
	
	public void setLength(int length) {
		set(Property.LENGTH, length);
	}
	
	/**
	 * Sets whether this component should capitalize the first letter of each sentence.
	 * 
	 * @param autocapitalize
	 */
	public void setAutocapitalize(boolean autocapitalize) {
		setMisc("autoCapitalize", autocapitalize);
	}
	
	public boolean isAutocapitalize() {
		return getMiscBoolean("autoCapitalize");
	}

	/**
	 * Set whether autocorrect is set on this component.
	 * @param autocorrect
	 */
	public void setAutocorrect(boolean autocorrect) {
		setMisc("autoCorrect", autocorrect);
	}
	
	/**
	 * @return true if autocorrect is set on this component
	 */
	public boolean isAutocorrect() {
		return getMiscBoolean("autoCorrect");
	}
	
	/**
	 * Set whether autocomplete is set on this component.
	 * @param autocomplete
	 */
	public void setAutocomplete(boolean autocomplete) {
		setMisc("autoComplete", autocomplete);
	}
	
	/**
	 * @return true if autocomplete is set on this component
	 */
	public boolean isAutocomplete() {
		return getMiscBoolean("autoComplete");
	}

	@Override
	public void addActionListener(ActionListener l) {
		addListener(EventType.ACTION_PERFORMED, l);		
	}

	@Override
	public void removeActionListener(ActionListener l) {
		removeListener(EventType.ACTION_PERFORMED, l);
	}

	@Override
	public void setValueChangedMode(ValueChangedMode valueChangedMode) {
		set(Property.VALUE_CHANGED_MODE, valueChangedMode);
	}

	@Override
	public ValueChangedMode getValueChangedMode() {
		ValueChangedMode mode = (ValueChangedMode)get(Property.VALUE_CHANGED_MODE);
		if (mode == null) {
			// Without an explicit mode, value changes are reported after a delay.
			mode = ValueChangedMode.AFTER_DELAY;
		}
		return mode;
	}

	@Override
	public void setValueChangedDelay(int valueChangedDelay) {
		// Negative delays are clamped to 0.
		if (valueChangedDelay < 0) {
			valueChangedDelay = 0;
		}
		set(Property.VALUE_CHANGED_DELAY, valueChangedDelay);		
	}

	@Override
	public int getValueChangedDelay() {
		Integer valueChangedDelay = (Integer)get(Property.VALUE_CHANGED_DELAY);
		if (valueChangedDelay == null) {
			// Default delay is 300 when none has been set.
			valueChangedDelay = 300;
		}
		return valueChangedDelay;
	}
	
	@Override
	public void fireEvent(ComponentEvent e) {
    	switch (e.getType()) {
    	case ACTION_PERFORMED:
    		// Action events are handled here and not passed to the superclass.
    		fireActionPerformed();
    		break;
    	default:
    		super.fireEvent(e);
    		break;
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
	public void addDragListener(DragListener l) {
		addListener(EventType.DRAG_STARTED, l);
		addListener(EventType.DRAG_STOPPED, l);
	}

	@Override
	public void removeDragListener(DragListener l) {
		removeListener(EventType.DRAG_STARTED, l);
		removeListener(EventType.DRAG_STOPPED, l);
	}

	@Override
	public void setName(String name) {
		set(Property.NAME, name);
	}

	@Override
	public String getName() {
		return getString(Property.NAME);
	}

	/**
	 * Set the contents of the text displayed in the structured drag and drop.
	 * 
	 * @param text
	 */
	@Override
	public void setDragText(Object text) {
		set(Property.DRAG_TEXT, StringUtil.toString(text));
	}
}
