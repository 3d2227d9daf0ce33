/*
 * Contract for container details: they track child component ids, delete themselves using the
 * shared id map, root list and details panel, and return their component.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ScrollPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface DetailsWithChildren extends Serializable {
	
	public void addChild(String id);
	public void removeChild(String id);
	public void executeDeleteAction(HashMap<String, FormDesignerDetails> componentsAndDetails, Component eventFiredFrom, ArrayList<String> rootChildren, ScrollPanel detailsPanel);
	public void removeChildrenFromMap(ArrayList<String> childIds, HashMap<String, FormDesignerDetails> componentsAndDetails);
	public List<String> getChildren();
	public Component getThisComponent();
	
}
