/*
 * Details panel for a double field with label, required flag and editor type controls. The label
 * and required controls write through to the field and to positional constructor values. Index 0
 * holds the quoted label, index 1 the required flag and index 2 the editor type as source text.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.DoubleField;
import com.ibm.tenx.ui.form.field.NumberField;

public class DoubleFieldDesignerDetails extends FieldDesignerDetails {
	
	protected TextBox _labelContentsBox;
	protected CheckBox _requiredFieldBox;
	protected ListBox<NumberField.EditorType> _editorTypeBox;

	
	public DoubleFieldDesignerDetails(Component theComponent) {
		super(theComponent);
		
		_labelContentsBox = new DetailsTextBox();
		_labelContentsBox.setValue("NewDoubleField");
		Label labelContentsBoxLabel = new DetailsLabel("Label String");
		_requiredFieldBox = new DetailsCheckBox();
		_requiredFieldBox.setValue(true);
		Label requiredFieldBoxLabel = new DetailsLabel("Required Field");
		_editorTypeBox = new DetailsListBox<NumberField.EditorType>();
		// Every EditorType constant is offered, with TEXT_BOX preselected to match the third
		// constructor value.
		for (NumberField.EditorType type : NumberField.EditorType.values()) {
			_editorTypeBox.addItem(type);
		}
		_editorTypeBox.setValue(NumberField.EditorType.TEXT_BOX);
		Label editorTypeBoxLabel = new DetailsLabel("Editor Type");
		
		_constructorValues.add("\"NewDoubleField\"");
		_constructorValues.add("true");
		// Index 2 is source text naming the editor type constant, not a quoted string.
		_constructorValues.add("DoubleField.EditorType.TEXT_BOX");
		
		_labelContentsBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {

				((DoubleField) thisComponent).setLabel(_labelContentsBox.getValue());
				// A cleared label reverts to the default in both the field and the box before
				// index 0 is updated.
				if (_labelContentsBox.getValue() == null) {
					((DoubleField) thisComponent).setLabel("NewDoubleField");
					_labelContentsBox.setValue("NewDoubleField");
				}
				_constructorValues.set(0, "\"" + _labelContentsBox.getValue() + "\"");
				

			}
		});
		_requiredFieldBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {
				((DoubleField) thisComponent).setRequired(_requiredFieldBox.getValue());
				// The flag is stored as text, for example "true" while the box is ticked.
				_constructorValues.set(1, _requiredFieldBox.getValue().toString());

			}
		});
		
		_editorTypeBox.addValueListener(new ValueListener() {
			
			@Override
			public void onValueChanged(ValueEvent e) {
				
				
			}
		});
		
		// Three caption-control pairs are added in the order label, required flag, editor type.
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(_labelContentsBox);
		detailsGrid.add(requiredFieldBoxLabel);
		detailsGrid.add(_requiredFieldBox);
		detailsGrid.add(editorTypeBoxLabel);
		detailsGrid.add(_editorTypeBox);
	}
	
	public TextBox getLabelContents() {
		return _labelContentsBox;
	}
}
