/*
 * Supplies designer details for a radio button whose group is chosen through a dialog before the
 * button exists. The constructor hides the placeholder component and records the dialog's selected
 * group name and new-group flag when its okay button is pressed. constructComponent(groups) then
 * replaces the placeholder with a RadioButton bound to that group and starts mirroring label edits
 * into the button text and _constructorValues.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.workbench.dridoc.dialogs.RadioButtonDesignerDetailsDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class RadioButtonDesignerDetails extends FormDesignerDetails implements DetailsWithExtraInput, DetailsWithGenerics{
	private RadioButtonDesignerDetailsDialog dialog;
	private String radioButtonGroup;
	private boolean newGroup = false;
	private TextBox labelContentsBox;
	
	public RadioButtonDesignerDetails(Component theWidget, HashMap<String, RadioButtonGroup<String>> buttonGroups) {
		super(theWidget);
		thisComponent.setVisible(false);
		dialog = new RadioButtonDesignerDetailsDialog(buttonGroups);
		labelContentsBox = new FormDesignerDetails.DetailsTextBox();
		labelContentsBox.setValue("NewLabel");
		Label labelContentsBoxLabel = new FormDesignerDetails.DetailsLabel("Label String");
		
		dialog.getOkayButton().addActionListener(new ActionListener(){

			private static final long serialVersionUID = -8769773095813031136L;

			@Override
			public void onActionPerformed(ActionEvent e) {
				// Within this class only this listener sets these two fields, so until okay is
				// pressed the group name stays null and newGroup stays false.
				radioButtonGroup = dialog.getSelectedValue();
				newGroup = dialog.getIsNewGroup();
				
			}
			
		});
		
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(labelContentsBox);
	}

	@Override
	public Button getOkayButton() {
		return dialog.getOkayButton();
	}
	
	@Override
	public void constructComponent(HashMap<String,Object> groups){
		// The old component is detached before thisComponent is reassigned. The group is looked up
		// by the name saved from the dialog, so this call needs to follow the okay press.
		thisComponent.removeFromParent();
		thisComponent = new RadioButton((RadioButtonGroup<String>)groups.get(radioButtonGroup), "NewLabel");
		_constructorValues.add(radioButtonGroup);
		_constructorValues.add("\"NewLabel\"");
		
		labelContentsBox.addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = -7388204626618147015L;

			public void onValueChanged(ValueEvent e) {
				// setText is looked up by reflection as a public setText(Object) on the runtime
				// class. If the lookup or the call throws, the trace is printed and the
				// constructor values below are left as they were.
				try {
					thisComponent.getClass().getMethod("setText", new Class[]{Object.class}).invoke(thisComponent, labelContentsBox.getValue());
					// Make sure field is not null
					if (labelContentsBox.getValue() == null) {
						thisComponent.getClass().getMethod("setText", new Class[]{Object.class}).invoke(thisComponent, "NewLabel");
						labelContentsBox.setValue("NewLabel");
					}
					// Update constructor values
					_constructorValues.remove(1);
					// Together with the removal above, this replaces the label literal in place at
					// index 1. That is the label's slot when the list was empty before
					// constructComponent added the group name and label.
					_constructorValues.add(1, "\"" + labelContentsBox.getValue() + "\"");
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			
		});
	}

	@Override
	public void constructComponent() {
	}

	@Override
	public String getGroupName() {
		return radioButtonGroup;
	}

	@Override
	public Component getThisComponent() {
		return thisComponent;
	}

	@Override
	public boolean getIsNewGroup() {
		return newGroup;
	}

}
