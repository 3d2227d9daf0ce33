/*
 * Builds the property panel for a string form field, with controls for label, maximum data length,
 * required flag and editor type. Each edit to the first three is applied to the StringField being
 * designed. It is also written into _constructorValues, which holds the constructor arguments as
 * source text in the order label, length, required, editor type.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.StringField;

public class StringFieldDesignerDetails extends FieldDesignerDetails {
	protected TextBox _labelContentsBox;
	protected TextBox _maxDataLengthBox;
	protected CheckBox _requiredFieldBox;
	protected ListBox<StringField.EditorType> _editorTypeBox;
	
	public StringFieldDesignerDetails(Component theComponent) {
		super(theComponent);
		_labelContentsBox = new FormDesignerDetails.DetailsTextBox();
		_labelContentsBox.setValue("NewStringField");
		Label labelContentsBoxLabel = new FormDesignerDetails.DetailsLabel("Label String");
		
		_maxDataLengthBox = new FormDesignerDetails.DetailsTextBox();
		_maxDataLengthBox.setValue("30");
		Label maxDataLengthBoxLabel = new FormDesignerDetails.DetailsLabel("Max Data Length");
		
		_requiredFieldBox = new FormDesignerDetails.DetailsCheckBox();
		_requiredFieldBox.setValue(true);
		Label requiredFieldBoxLabel = new FormDesignerDetails.DetailsLabel("Required Field");
		
		_editorTypeBox = new FormDesignerDetails.DetailsListBox<StringField.EditorType>();
		for(StringField.EditorType type : StringField.EditorType.values()){
			_editorTypeBox.addItem(type);
		}
		_editorTypeBox.setValue(StringField.EditorType.TEXT_BOX);
		Label editorTypeBoxLabel = new FormDesignerDetails.DetailsLabel("Editor Type");
		
		// The listeners below address these entries by index 0 to 2, so the order of these adds
		// must match the argument positions.
		_constructorValues.add("\"NewStringField\"");
		_constructorValues.add("30");
		_constructorValues.add("true");
		_constructorValues.add("StringField.EditorType.TEXT_BOX");
		
		_labelContentsBox.addValueListener(new ValueListener(){
			// A cleared box gives null, which is applied first. Both the field and the box are
			// then reset to NewStringField before the literal at index 0 is rebuilt.
			public void onValueChanged(ValueEvent e) {
				((StringField)thisComponent).setLabel(_labelContentsBox.getValue());
				// Make sure field is not null
				if (_labelContentsBox.getValue() == null) {
					((StringField)thisComponent).setLabel("NewStringField");
					_labelContentsBox.setValue("NewStringField");
				}
				// Update constructor values
				_constructorValues.set(0, "\"" + _labelContentsBox.getValue() + "\"");
			}
			
		});
		
		_maxDataLengthBox.addValueListener(new ValueListener(){
			private static final long serialVersionUID = -7388204626618147015L;

			public void onValueChanged(ValueEvent e) {
				int length;
				try{
					// Non-numeric text, including null, makes parseInt throw. For example, "abc"
					// falls back to 30 and the box is reset to "30", so index 1 also records 30.
					// Valid text such as "50" passes through unchanged.
					length = Integer.parseInt(_maxDataLengthBox.getValue());
				}catch(NumberFormatException f){
					length = 30;
					_maxDataLengthBox.setValue("30");
				}
				((StringField)thisComponent).setLength(length);
				//Update constructor values
				_constructorValues.set(1, _maxDataLengthBox.getValue());
			}
		});
		
		_requiredFieldBox.addValueListener(new ValueListener(){
			// The Boolean is written at index 2 as "true" or "false".
			public void onValueChanged(ValueEvent e) {
				((StringField)thisComponent).setRequired(_requiredFieldBox.getValue());
				// Update constructor values
				_constructorValues.set(2, _requiredFieldBox.getValue().toString());
			}
		});
		
		_editorTypeBox.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
			}
		});
		
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(_labelContentsBox);
		detailsGrid.add(maxDataLengthBoxLabel);
		detailsGrid.add(_maxDataLengthBox);
		detailsGrid.add(requiredFieldBoxLabel);
		detailsGrid.add(_requiredFieldBox);
		detailsGrid.add(editorTypeBoxLabel);
		detailsGrid.add(_editorTypeBox);
	}
	
	public TextBox getLabelContents(){
		return _labelContentsBox;
	}
	
}
