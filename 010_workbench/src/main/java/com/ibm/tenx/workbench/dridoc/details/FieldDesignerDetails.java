/*
 * Base details for form fields. It holds the field group the field was placed into, and deletes a
 * field by unlinking it from that group's child list, or from the root list when the group has no
 * map entry. It then removes the field and its label from the UI, drops its map entry and clears
 * the details panel.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class FieldDesignerDetails extends FormDesignerDetails {

	/**
	 * Set by the drop listener to the form group the field was added to.
	 */
	private FieldGroup _fieldGroupParent;
	
	public FieldDesignerDetails(Component theComponent) {
		super(theComponent);
		_fieldGroupParent = null;
	}
	
	public void setFieldGroupParent(FieldGroup fieldGroupParent) {
		_fieldGroupParent = fieldGroupParent;
	}
	
	public FieldGroup getFieldGroupParent() {
		return _fieldGroupParent;
	}
	
	@Override
	public void executeDeleteAction(HashMap<String, FormDesignerDetails> componentsAndDetails, Component eventFiredFrom, ArrayList<String> rootChildren, ScrollPanel detailsPanel) {
		
		// Details are looked up by the clicked component's id, so the component must still be in
		// the map.
		FieldDesignerDetails details = (FieldDesignerDetails) componentsAndDetails.get(eventFiredFrom.getId());
		
		
		// A parent group without a map entry means the field is treated as a root child.
		if (!componentsAndDetails.containsKey(details.getFieldGroupParent().getId())) {
			rootChildren.remove(eventFiredFrom.getId());
		} else {
		
			((DetailsWithChildren) componentsAndDetails.get(details.getFieldGroupParent().getId())).removeChild(eventFiredFrom.getId());
		}
		// The field and its separately placed label component are both removed from their parents.
		eventFiredFrom.removeFromParent();
		((Field) eventFiredFrom).getLabelComponent().removeFromParent();
		componentsAndDetails.remove(eventFiredFrom.getId());
		
		detailsPanel.removeAll();
	}
}
