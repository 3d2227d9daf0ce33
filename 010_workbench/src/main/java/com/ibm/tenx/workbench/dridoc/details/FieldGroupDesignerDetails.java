/*
 * Keeps the designer's details for a field group. The constructor reads the group's title and half
 * its content grid's column count, and finds the enclosing form three parents up. It also prepares
 * a prompt dialog with a name box and a column box. Callers get that dialog's okay button, and
 * constructComponent then appends both box values, as strings, to the inherited constructor value
 * list. Child ids are kept in a list, and removeChildrenFromMap walks them to drop their details
 * from a shared map.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FieldGroupDesignerDetails extends FormDesignerDetails implements DetailsWithChildren, DetailsWithDialog
{
	private List<String> _children;
	private PromptDialog _optionsDialog;
	private StringField _groupNameBox;
	private IntegerField _columnsBox;
	private String _groupName;
	private int _columns;
	private Form _parentForm;
	
	public FieldGroupDesignerDetails(Component theComponent) 
	{
		super(theComponent);
		super.hasChildren = true;
		_children = new ArrayList<String>();

		_groupName = ((FieldGroup)thisComponent).getTitle();
		// Integer division on the content grid's column count: a grid of 4 columns gives 2, and so
		// does a grid of 5.
		_columns = ((Grid)((FieldGroup)thisComponent).getContent()).getColumns() / 2;
		// The group must sit exactly three levels below a Form; with any other nesting this cast
		// throws ClassCastException.
		_parentForm = (Form)((FieldGroup)thisComponent).getParent().getParent().getParent();

		_groupNameBox = new StringField("Group Name", false, 30, StringField.EditorType.TEXT_BOX);
		_groupNameBox.setValue(_groupName);
		_columnsBox = new IntegerField("No. of Columns", true);
		_columnsBox.setValue(_columns);
		_optionsDialog = new PromptDialog("Form Group", _groupNameBox, _columnsBox);
	}
	
	public String getGroupName()
	{
		return _groupName;
	}
	
	public int getColumnCount()
	{
		return _columns;
	}
	
	public Form getParentForm()
	{
		return _parentForm;
	}
	
	/**
	 * A child whose details also have children is removed first, and its own children are then
	 * cleared depth-first. An id missing from the map gets null from get, fails instanceof, and
	 * its remove does nothing.
	 */
	public void removeChildrenFromMap(ArrayList<String> children, HashMap<String, FormDesignerDetails> componentsAndDetails) 
	{
		for(String childId : children)
		{
			if(componentsAndDetails.get(childId) instanceof DetailsWithChildren)
			{
				// remove returns the removed details, so one call both drops the entry and yields
				// the child for recursion. The cast of getChildren to ArrayList needs each
				// implementation to return an ArrayList.
				DetailsWithChildren childDetails = (DetailsWithChildren) componentsAndDetails.remove(childId);
				childDetails.removeChildrenFromMap((ArrayList<String>) childDetails.getChildren(), componentsAndDetails);
			}
			else
				componentsAndDetails.remove(childId);
		}
	}
	
	@Override
	public List<String> getChildren() 
	{
		return _children;
	}

	@Override
	public void addChild(String childId) 
	{
		_children.add(childId);
	}

	@Override
	public void removeChild(String childId) 
	{
		_children.remove(childId);
	}

	@Override
	public Button getOkayButton() {

		return _optionsDialog.getOkayButton();
	}

	@Override
	public void constructComponent() {
		
		// Each call appends two more values, so calling twice leaves four entries in the shared
		// list.
		_constructorValues.add(_groupNameBox.getValue());
		_constructorValues.add(_columnsBox.getValue().toString());
	}

}
