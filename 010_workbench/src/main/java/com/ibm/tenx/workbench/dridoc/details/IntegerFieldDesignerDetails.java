/*
 * Builds the property panel for an integer form field in the designer, with label, required and
 * editor-type controls laid out in detailsGrid. Label and required edits are applied straight to
 * the IntegerField being designed and mirrored into _constructorValues as source text.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.NumberField;

public class IntegerFieldDesignerDetails extends FieldDesignerDetails {
	protected TextBox _labelContentsBox;
	protected CheckBox _requiredFieldBox;
	protected ListBox<NumberField.EditorType> _editorTypeBox;
	
	public IntegerFieldDesignerDetails(Component theComponent) {
		super(theComponent);
		_labelContentsBox = new FormDesignerDetails.DetailsTextBox();
		_labelContentsBox.setValue("NewIntegerField");
		Label labelContentsBoxLabel = new FormDesignerDetails.DetailsLabel("Label String");
		
		_requiredFieldBox = new FormDesignerDetails.DetailsCheckBox();
		_requiredFieldBox.setValue(true);
		Label requiredFieldBoxLabel = new FormDesignerDetails.DetailsLabel("Required Field");
		
		_editorTypeBox = new FormDesignerDetails.DetailsListBox<NumberField.EditorType>();
		// Every NumberField.EditorType constant is offered in declaration order, and TEXT_BOX is
		// preselected after the loop.
		for(NumberField.EditorType type : NumberField.EditorType.values()){
			_editorTypeBox.addItem(type);
		}
		_editorTypeBox.setValue(NumberField.EditorType.TEXT_BOX);
		Label editorTypeBoxLabel = new FormDesignerDetails.DetailsLabel("Editor Type");
		
		// The listeners below overwrite entry 0 for the label and entry 1 for the required flag,
		// so these adds must keep this order. The label is quoted so it reads as a string literal.
		_constructorValues.add("\"NewIntegerField\"");
		_constructorValues.add("true");
		_constructorValues.add("IntegerField.EditorType.TEXT_BOX");
		
		_labelContentsBox.addValueListener(new ValueListener(){
			// The new text is applied first. If the box was cleared to null, both field and box
			// are reset to NewIntegerField, so index 0 is rebuilt from the restored text.
			public void onValueChanged(ValueEvent e) {
				((IntegerField)thisComponent).setLabel(_labelContentsBox.getValue());
				// Make sure field is not null
				if (_labelContentsBox.getValue() == null) {
					((IntegerField)thisComponent).setLabel("NewIntegerField");
					_labelContentsBox.setValue("NewIntegerField");
				}
				// Update constructor values
				_constructorValues.set(0, "\"" + _labelContentsBox.getValue() + "\"");
			}
			
		});
		
		_requiredFieldBox.addValueListener(new ValueListener(){
			// The Boolean is stored at index 1 as "true" or "false".
			public void onValueChanged(ValueEvent e) {
				((IntegerField)thisComponent).setRequired(_requiredFieldBox.getValue());
				// Update constructor values
				_constructorValues.set(1, _requiredFieldBox.getValue().toString());
			}
		});
		
		_editorTypeBox.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
			}
		});
		
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(_labelContentsBox);
		detailsGrid.add(requiredFieldBoxLabel);
		detailsGrid.add(_requiredFieldBox);
		detailsGrid.add(editorTypeBoxLabel);
		detailsGrid.add(_editorTypeBox);
	}
	
	public TextBox getLabelContents(){
		return _labelContentsBox;
	}
	
}
