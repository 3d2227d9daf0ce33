/*
 * Details panel for a boolean field: a label text box relabels the field and keeps the label,
 * quoted, as the first constructor value.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.BooleanField;

public class BooleanFieldDesignerDetails extends FieldDesignerDetails {
	
	protected TextBox _labelContentsBox;
	
	public BooleanFieldDesignerDetails(Component theComponent) {
		super(theComponent);
		
		// set up UI details to display and allow to change in Designer
		_labelContentsBox = new DetailsTextBox();
		_labelContentsBox.setValue("NewBooleanField");
		Label labelContentsBoxLabel = new DetailsLabel("Label String");
		
		// Index 0 holds the label as a quoted literal, so the default is stored with its quotes.
		_constructorValues.add("\"NewBooleanField\"");
		
		_labelContentsBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {

				((BooleanField) thisComponent).setLabel(_labelContentsBox.getValue());
				// The label is set first; a null box value then reverts both field and box to the
				// default. The constructor value is written last, so it holds the default after
				// clearing.
				if (_labelContentsBox.getValue() == null) {
					((BooleanField) thisComponent).setLabel("NewBooleanField");
					_labelContentsBox.setValue("NewBooleanField");
				}
				// The user's label is stored quoted here, like the default.
				_constructorValues.set(0, "\"" + _labelContentsBox.getValue() + "\"");
				

			}
		});
		
		
		
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(_labelContentsBox);
	}
	
	public TextBox getLabelContents() {
		return _labelContentsBox;
	}
}
