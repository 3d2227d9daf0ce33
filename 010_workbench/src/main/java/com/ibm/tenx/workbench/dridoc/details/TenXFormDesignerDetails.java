/*
 * Supplies designer details for a whole form that owns other designed components by id. It adds a
 * button that prompts for a group name and column count and then adds that group to the Form.
 * Child ids are tracked as in other containers, and removeChildrenFromMap purges a given child
 * list and all nested descendants from the shared id-to-details map.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidator;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.util.ExceptionUtil;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.InformationDialog;
import com.ibm.tenx.ui.window.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TenXFormDesignerDetails extends FormDesignerDetails implements DetailsWithChildren {
	private ArrayList<String> _children;
	private Button _addGroupButton;
	
	public TenXFormDesignerDetails(Component theForm) {
		super(theForm);
		hasChildren = true;
		_children = new ArrayList<String>();
		addFormGroupButton();
	}
	
	private void addFormGroupButton(){
		_addGroupButton = new Button("Add Form Group");
		_addGroupButton.setMargin(5);
		_addGroupButton.addActionListener(new ActionListener(){
			public void onActionPerformed(ActionEvent e) {
				// A fresh name field, columns field and dialog are built on each click, so values
				// do not carry over between prompts. Columns starts at 2.
				final StringField groupName = new StringField("Group Name", false, 30, StringField.EditorType.TEXT_BOX);
				final IntegerField columns = new IntegerField("No. of Columns", true);
				columns.setValue(2);
				
				// Validation on 'columns' field
				columns.addValidator(new FieldValidator(){
					public void validate(Field<?> field, Object value)
							throws ValidationException {
						// Accepts 1 to 8 inclusive; a value such as 0 or 9 raises the error
						// message shown in the dialog below.
						if(((Integer)value)<1 || ((Integer)value)>8){
							throw new ValidationException("Columns must be between 1 and 8");
						}
					}
					
				});
				final PromptDialog groupDetails = new PromptDialog("New Form Group", new Field<?>[]{groupName, columns});
				
				// Add listener to the 'okay' button inside the dialog
				groupDetails.getOkayButton().addActionListener(new ActionListener(){

					public void onActionPerformed(ActionEvent e) {
						// Validate that 'columns' is between 1 and 8
						try{
							// Validation runs again when okay is pressed. On failure an error
							// dialog shows the message and return skips addGroup, so entering 9
							// columns adds nothing.
							columns.validate();
						}catch(ValidationException e1){
							new InformationDialog(UIMessages.ERROR, ExceptionUtil.toHTML(e1), Buttons.OK).setVisible(true);
							return;
						}
						((Form) thisComponent).addGroup(groupName.getValue(), columns.getValue());
						
					}
					
				});
				
				groupDetails.setVisible(true);
			}
		});
		detailsGrid.add(_addGroupButton);
	}

	public Button getAddGroupButton() {
		return _addGroupButton;
	}
	
	@Override
	public void removeChildrenFromMap(ArrayList<String> children, HashMap<String, FormDesignerDetails> componentsAndDetails){
		// Depth-first, as in the panel version: a container child is removed and its own child
		// list is purged in turn, so descendants at any depth leave the map.
		for(String childId : children){
			if(componentsAndDetails.get(childId) instanceof DetailsWithChildren){
				DetailsWithChildren childDetails = (DetailsWithChildren) componentsAndDetails.remove(childId);
				childDetails.removeChildrenFromMap((ArrayList<String>) childDetails.getChildren(), componentsAndDetails);
			}else{
				componentsAndDetails.remove(childId);
			}
		}
			
	}

	@Override
	public List<String> getChildren() {
		return _children;
	}

	@Override
	public void addChild(String childId) {
		_children.add(childId);
		
	}

	@Override
	public void removeChild(String childId) {
		_children.remove(childId);
		
	}
	
}
