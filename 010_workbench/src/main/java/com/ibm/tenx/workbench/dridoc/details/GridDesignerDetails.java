/*
 * Keeps the designer's details for a grid. Pressing the okay button of a column-count dialog
 * builds one width box per column and appends each as a row to the inherited detailsGrid. Each of
 * those boxes sets its column's width on the grid. constructComponent detaches the current
 * component and replaces thisComponent with a new Grid of the chosen column count. Deletion also
 * removes every nested child's details from the shared map.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.workbench.dridoc.dialogs.GridDesignerDetailsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridDesignerDetails extends FormDesignerDetails implements DetailsWithChildren, DetailsWithDialog
{
	private ArrayList<TextBox> columnsArray;
	private ArrayList<String> children = new ArrayList<String>();
	private final GridDesignerDetailsDialog numColumnsDialogue = new GridDesignerDetailsDialog();
	private int numColumns;
	
	public GridDesignerDetails(Component theGrid)
	{
		super(theGrid);
				
		numColumnsDialogue.getOkayButton().addActionListener(new ActionListener(){

			private static final long serialVersionUID = 459290907080481855L;

			@Override
			public void onActionPerformed(ActionEvent e) 
			{
				// Each press replaces columnsArray but appends another set of rows to detailsGrid,
				// since nothing here removes the earlier ones.
				numColumns = numColumnsDialogue.getNumberOfColumns();
				columnsArray = new ArrayList<TextBox>();
				
				for(int count = 0; count < numColumns; count++)
				{
					final TextBox temp = new DetailsTextBox();
					// A final copy of the loop index gives each listener its own column; the
					// labels count from 0, so three columns show as Column 0, 1 and 2.
					final int theColumn = count;
					temp.addValueListener(new ValueListener() 
					{
						private static final long serialVersionUID = -3635142421465812919L;

						public void onValueChanged(ValueEvent e) 
						{
							// Only a positive integer is used: "40" sets width 40, while "0", "-5"
							// or "x" all set 0. The cast reads thisComponent at event time, so
							// after constructComponent the width goes to the new Grid.
							int width = 0;
							try
							{
								int value = Integer.parseInt(temp.getValue());
								if(value <= 0)	throw new Exception(); 

								width = Integer.parseInt(temp.getValue());
							}
							catch(Exception ex)
							{
								width = 0;
							}

							((Grid)thisComponent).setColumnWidth(theColumn, width);
						}
					});
					
					columnsArray.add(temp);
					detailsGrid.add(new DetailsLabel("Column " + count + " width"));
					detailsGrid.add(temp);
				}
			}
		});
	}
	
	public ArrayList<TextBox> getGridColumnsBoxes()
	{
		return columnsArray;
	}
	
	public Button getOkayButton()
	{
		return numColumnsDialogue.getOkayButton();
	}
	 
	public int getNumberOfColumns()
	{
		return numColumns;
	}

	@Override
	public void addChild(String childId) 
	{
		children.add(childId);
	}

	@Override
	public void removeChild(String childId) 
	{
		children.remove(childId);
	}

	@Override
	public List<String> getChildren() 
	{
		return children;
	}

	@Override
	public void constructComponent() 
	{
		// Uses the dialog's current count. The old component is detached, and the new Grid is not
		// added to any parent here.
		Integer numColumns = numColumnsDialogue.getNumberOfColumns();

		thisComponent.removeFromParent();
		_constructorValues.add(numColumns.toString());
		thisComponent = new Grid(numColumns);

		// default size and border for the new grid
		thisComponent.setWidth(20);
		thisComponent.setHeight(20);
		
		thisComponent.setStyle(Style.THIN_BORDER);
		heightBox.setValue("20");
		widthBox.setValue("20");
	}
	
	/**
	 * Follows the base delete paths, but also removes every nested child's details from the map
	 * before removing this grid's own entry.
	 */
	public void executeDeleteAction(HashMap<String, FormDesignerDetails> componentsAndDetails, Component eventFiredFrom, ArrayList<String> rootChildren, ScrollPanel detailsPanel)
	{
		if(!componentsAndDetails.containsKey(eventFiredFrom.getParent().getId()))//this component is child of root
		{
			rootChildren.remove(eventFiredFrom.getId());
			eventFiredFrom.removeFromParent();
			removeChildrenFromMap(children, componentsAndDetails);
			componentsAndDetails.remove(eventFiredFrom.getId());
			detailsPanel.removeAll();			
		}
		else
		{
			DetailsWithChildren parentDetails = (DetailsWithChildren)componentsAndDetails.get(eventFiredFrom.getParent().getId());
			
			parentDetails.removeChild(eventFiredFrom.getId());
			componentsAndDetails.get(eventFiredFrom.getId());
			removeChildrenFromMap(children, componentsAndDetails);
			eventFiredFrom.removeFromParent();
			componentsAndDetails.remove(eventFiredFrom.getId());
			detailsPanel.removeAll();
		}
	}

	/**
	 * Iterates by index. The recursion calls this grid's own method at every depth rather than the
	 * child's implementation. The cast to ArrayList needs getChildren to return an ArrayList, as
	 * both shown implementations do.
	 */
	@Override
	public void removeChildrenFromMap(ArrayList<String> children, HashMap<String, FormDesignerDetails> componentsAndDetails) 
	{
		for(int count = 0; count < children.size(); count++)
		{
			String childId = children.get(count);
			
			if(componentsAndDetails.get(childId) instanceof DetailsWithChildren)
			{
				
				DetailsWithChildren childDetails = (DetailsWithChildren) componentsAndDetails.remove(childId);
				removeChildrenFromMap((ArrayList<String>) childDetails.getChildren(), componentsAndDetails);
			}
			else
				componentsAndDetails.remove(childId);
		}
	}
}
