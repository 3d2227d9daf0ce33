package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.InputType;

/**
 * <p>
 * A text input.
 * </p>
 * 
 * 
 * @see TextComponent
 * @see TextArea
 */
public class TextBox extends TextComponent {

	/**
	 * Create an empty text Box.
	 */
	public TextBox() {
		this(null);
	}

	/**
	 * Create a text Box with set value.
	 */
	public TextBox(Object text) {
		setStyle(Style.TEXT_BOX);
		// A null text leaves the value unset rather than storing a string form of null.
		if (text != null) {
			// Going through setValue applies the trim and length rules from TextComponent.
			setValue(StringUtil.toString(text));
		}
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.TEXT_BOX;
	}

	/**
	 * Set the {@link InputType}. Sets the HTML input type of this text box as
	 * defined in the HTML5 spec.
	 * 
	 * @param inputType
	 */
	public void setInputType(InputType inputType) {
		set(Property.INPUT_TYPE, inputType);
	}

	/**
	 * @return {@link InputType}
	 */
	public InputType getInputType() {
		return (InputType) get(Property.INPUT_TYPE);
	}
}
