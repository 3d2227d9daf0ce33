/*
 * Holds designer details for a panel that can contain other designed components, and tracks those
 * children by id. Deleting the panel detaches its component and unlinks it from either the root
 * list or its parent's details. It then purges its own entry and every nested descendant's entry
 * from the shared id-to-details map before clearing the details panel.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanelDesignerDetails extends FormDesignerDetails implements DetailsWithChildren{

	private ArrayList<String> children;
	private TextBox marginBetweenBox;
	
	public PanelDesignerDetails(Component thePanel){
		super(thePanel);
		hasChildren = true;
		children = new ArrayList<String>();
		// A new panel starts as a 20 by 20 bordered box. The height and width boxes are set to
		// "20" so the displayed details match the component.
		thisComponent.setStyle(Style.THIN_BORDER);
		thisComponent.setHeight(20);
		thisComponent.setWidth(20);
		
		getHeight().setValue("20");
		getWidth().setValue("20");
	}
	
	public TextBox getMarginBetweenComponentsBox(){
		return marginBetweenBox;
	}
	
	public void setMarginBetweenComponents(int margin){
	}
	
	@Override
	public void addChild(String childId) {
		children.add(childId);		
	}

	@Override
	public void removeChild(String childId) {
		children.remove(childId);
		
	}

	@Override
	public List<String> getChildren() {
		return children;
	}

	@Override
	public void executeDeleteAction(HashMap<String,FormDesignerDetails> componentsAndDetails, Component eventFiredFrom, ArrayList<String> rootChildren, ScrollPanel detailsPanel){
		// A parent id that is absent from the map means the panel sits at the top level, so it is
		// tracked in rootChildren rather than by a parent's details. Otherwise the parent's
		// details must implement DetailsWithChildren, or the cast throws.
		if(!componentsAndDetails.containsKey(eventFiredFrom.getParent().getId())){
			rootChildren.remove(eventFiredFrom.getId());
			eventFiredFrom.removeFromParent();
			removeChildrenFromMap(children, componentsAndDetails);
			componentsAndDetails.remove(eventFiredFrom.getId());
			
			detailsPanel.removeAll();
		}else{
			DetailsWithChildren parentDetails = (DetailsWithChildren) componentsAndDetails.get(eventFiredFrom.getParent().getId());
			
			parentDetails.removeChild(eventFiredFrom.getId());
			
			FormDesignerDetails sourceDetails = componentsAndDetails.get(eventFiredFrom.getId());
			removeChildrenFromMap(children, componentsAndDetails);
			eventFiredFrom.removeFromParent();
			componentsAndDetails.remove(eventFiredFrom.getId());
			
			detailsPanel.removeAll();
		}
		
	}
	

	@Override
	public void removeChildrenFromMap(ArrayList<String> children, HashMap<String, FormDesignerDetails> componentsAndDetails){
		// Depth-first: a child that has its own children is removed, and then its child list is
		// purged recursively, so nested containers at any depth leave the map.
		for(int count = 0; count< children.size(); count++){
			String childId = children.get(count);
			if(componentsAndDetails.get(childId) instanceof DetailsWithChildren){
				DetailsWithChildren childDetails = (DetailsWithChildren) componentsAndDetails.remove(childId);
				childDetails.removeChildrenFromMap((ArrayList<String>) childDetails.getChildren(), componentsAndDetails);
			}else{
				componentsAndDetails.remove(childId);
			}
		}
			
	}
	
}
