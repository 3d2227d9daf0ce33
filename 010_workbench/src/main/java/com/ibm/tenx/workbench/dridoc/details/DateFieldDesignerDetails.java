/*
 * Details panel for a date field with a label text box and a required check box. Each control
 * writes through to the field and to its own slot in the constructor values.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.DateField;

public class DateFieldDesignerDetails extends FieldDesignerDetails {
	
	protected TextBox _labelContentsBox;
	protected CheckBox _requiredFieldBox;
	
	public DateFieldDesignerDetails(Component theComponent) {
		super(theComponent);
		
		_labelContentsBox = new DetailsTextBox();
		_labelContentsBox.setValue("NewDateField");
		Label labelContentsBoxLabel = new DetailsLabel("Label String");
		_requiredFieldBox = new DetailsCheckBox();
		_requiredFieldBox.setValue(true);
		Label requiredFieldBoxLabel = new DetailsLabel("Required Field");
		
		// Constructor values are positional: index 0 is the quoted label and index 1 is the
		// required flag as "true" or "false".
		_constructorValues.add("\"NewDateField\"");
		_constructorValues.add("true");
		
		_labelContentsBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {

				((DateField) thisComponent).setLabel(_labelContentsBox.getValue());
				// A cleared label reverts to the default in both the field and the box before
				// index 0 is updated.
				if (_labelContentsBox.getValue() == null) {
					((DateField) thisComponent).setLabel("NewDateField");
					_labelContentsBox.setValue("NewDateField");
				}
				_constructorValues.set(0, "\"" + _labelContentsBox.getValue() + "\"");
				

			}
		});
		_requiredFieldBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {
				((DateField) thisComponent).setRequired(_requiredFieldBox.getValue());
				// The flag is stored as text, for example "false" after unticking the box.
				_constructorValues.set(1, _requiredFieldBox.getValue().toString());

			}
		});
		
		// Captions and controls are added in alternating order: label pair first, then required
		// pair.
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(_labelContentsBox);
		detailsGrid.add(requiredFieldBoxLabel);
		detailsGrid.add(_requiredFieldBox);
	}
	
	public TextBox getLabelContents() {
		return _labelContentsBox;
	}
}
