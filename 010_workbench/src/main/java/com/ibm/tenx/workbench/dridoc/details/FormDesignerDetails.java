/*
 * Builds the base details panel for a component in the form designer. It is a two-column grid of
 * labelled text boxes for variable name, style, size, margins and paddings, plus a remove button,
 * all wrapped in allContents. Each box except the variable name has a value listener that pushes
 * edits onto the wrapped component at once. Style goes through reflective getStyle and setStyle
 * calls, and the numeric boxes go through checkIsInteger. Subclasses reuse detailsGrid,
 * thisComponent and _constructorValues. executeDeleteAction detaches the component and removes its
 * entry from the shared id-to-details map.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.workbench.dridoc.StylingParameter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class FormDesignerDetails 
{
	/**
	 * The listeners read this field when an event fires, not when they are created, so
	 * setThisComponent redirects all later edits to the new component.
	 */
	protected Component thisComponent;
	protected String parentID;
	
	protected boolean hasActionListeners = false;
	/**
	 * Has no accessor here; subclasses set it, as the field group does by setting it to true.
	 */
	protected boolean hasChildren = false;
	/**
	 * Non-static inner classes: they need an enclosing details instance, so only this class and
	 * its subclasses can create them. Fixed width 75 and margin 10 keep the rows aligned.
	 */
	protected class DetailsTextBox extends TextBox
	{
		private static final long serialVersionUID = -4813268863191853056L;
	
		public DetailsTextBox()
		{
			setWidth(75);
			setMargin(10);
		}
	}
	
	protected class DetailsListBox<T> extends ListBox<T>
	{
		public DetailsListBox()
		{
			setWidth(75);
			setMargin(10);
		}
	}
	
	protected class DetailsCheckBox extends CheckBox
	{
		public DetailsCheckBox()
		{
			setMargin(10);
		}
	}
	
	protected class DetailsLabel extends Label
	{
		private static final long serialVersionUID = 755008620488631700L;

		public DetailsLabel(String label)
		{
			super(label);
			setWidth(75);
			setMargin(10);
		}
	}
	
	protected class DetailsButton extends Button
	{
		private static final long serialVersionUID = -9107674787323243123L;

		public DetailsButton(String label)
		{
			super(label);
			setWidth(125);
			setMargin(10);
		}
	}
	
	/**
	 * Each styling box carries a property name in its StylingParameter annotation, while
	 * variableName has none.
	 */
	public TextBox variableName;
	@StylingParameter("Width")
	public TextBox widthBox;
	@StylingParameter("Height")
	public TextBox heightBox;
	@StylingParameter("Styles")
	public TextBox styleBox;
	@StylingParameter("MarginTop")
	public TextBox topMarginBox;
	@StylingParameter("MarginLeft")
	public TextBox leftMarginBox;
	@StylingParameter("MarginRight")
	public TextBox rightMarginBox;
	@StylingParameter("MarginBottom")
	public TextBox bottomMarginBox;
	@StylingParameter("Margin")
	public TextBox marginBox;
	
	@StylingParameter("PaddingTop")
	public TextBox topPaddingBox;
	@StylingParameter("PaddingLeft")
	public TextBox leftPaddingBox;
	@StylingParameter("PaddingRight")
	public TextBox rightPaddingBox;
	@StylingParameter("PaddingBottom")
	public TextBox bottomPaddingBox;
	@StylingParameter("Padding")
	public TextBox paddingBox;
	
	protected Button deleteButton;
	/**
	 * Subclasses' constructComponent appends to this list, and getConstructorValues hands out this
	 * same list object.
	 */
	protected ArrayList<String> _constructorValues = new ArrayList<String>();

	protected VerticalPanel allContents;

	/**
	 * Has two columns, so each label-and-box pair added forms one row; subclasses append further
	 * rows after the base ones.
	 */
	protected Grid detailsGrid;
	
	public FormDesignerDetails(Component theComponent)
	{
		super();
				
		thisComponent = theComponent;
		
		variableName = new DetailsTextBox();
		styleBox = new DetailsTextBox();
		widthBox = new DetailsTextBox();
		heightBox = new DetailsTextBox();
		topMarginBox = new DetailsTextBox();
		leftMarginBox = new DetailsTextBox();
		rightMarginBox = new DetailsTextBox();
		bottomMarginBox = new DetailsTextBox();
		marginBox = new DetailsTextBox();
		topPaddingBox = new DetailsTextBox();
		leftPaddingBox = new DetailsTextBox();
		rightPaddingBox = new DetailsTextBox();
		bottomPaddingBox = new DetailsTextBox();
		paddingBox = new DetailsTextBox();	
		deleteButton = new Button("Remove Selected Component");
		deleteButton.setMargin(5);
		allContents = new VerticalPanel();
		
		try {
			// Reads the component's current style by reflection. Any reflection failure is only
			// printed, so the box keeps its initial value and construction goes on.
			styleBox.setValue((String) thisComponent.getClass().getMethod("getStyle").invoke(thisComponent));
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
		
		// Writes the box's text back through setStyle by reflection. Unlike the read above,
		// failures here are rethrown as BaseRuntimeException.
		getStyle().addValueListener(new ValueListener(){

			@Override
			public void onValueChanged(ValueEvent e) 
			{
				try
				{
					thisComponent.getClass().getMethod("setStyle", String.class).invoke(thisComponent, styleBox.getValue());
				}
				catch(IllegalArgumentException e1)
				{
					throw new BaseRuntimeException(e1);
				}
				catch(SecurityException e1)
				{
					throw new BaseRuntimeException(e1);
				}
				catch(IllegalAccessException e1)
				{
					throw new BaseRuntimeException(e1);
				}
				catch(InvocationTargetException e1)
				{
					throw new BaseRuntimeException(e1);
				}
				catch(NoSuchMethodException e1)
				{
					throw new BaseRuntimeException(e1);
				}
			}
			
		});
		
		// Each numeric box below re-parses its text on every change. The string key passed to
		// checkIsInteger chooses which setter gets the value.
		getWidth().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e)
			{
				checkIsInteger(getWidth(), thisComponent, "Width");
			}
		});
		
		getHeight().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e)
			{
				checkIsInteger(getHeight(), thisComponent, "Height");
			}
		});
		
		getTopMargin().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getTopMargin(), thisComponent, "MarginTop");
			}
		});
		
		getLeftMargin().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
								checkIsInteger(getLeftMargin(), thisComponent, "MarginLeft");
			}
		});
		
		getRightMargin().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
								checkIsInteger(getRightMargin(), thisComponent, "MarginRight");
			}
		});
		
		getBottomMargin().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getBottomMargin(), thisComponent, "MarginBottom");
			}
		});
		
		getMargin().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getMargin(), thisComponent, "Margin");
			}
		});
		
		getTopPadding().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getTopPadding(), thisComponent, "PaddingTop");
			}
		});
		
		getLeftPadding().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getLeftPadding(), thisComponent, "PaddingLeft");
			}
		});
		
		getRightPadding().addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getRightPadding(), thisComponent, "PaddingRight");
			}
		});
		
		getBottomPadding().addValueListener(new ValueListener() {
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getBottomPadding(), thisComponent, "PaddingBottom");
			}
		});
		
		getPadding().addValueListener(new ValueListener() {
			
			private static final long serialVersionUID = 1L;

			public void onValueChanged(ValueEvent e) {
				checkIsInteger(getPadding(), thisComponent, "Padding");
			}
		});
		
		// Rows are added in pairs, with the label first and its box second, to fill the two
		// columns.
		detailsGrid = new Grid(2);
		
		detailsGrid.add(new DetailsLabel("Variable Name"));
		detailsGrid.add(variableName);
		
		detailsGrid.add(new DetailsLabel("Style"));
		detailsGrid.add(styleBox);
		
		detailsGrid.add(new DetailsLabel("Width"));
		detailsGrid.add(widthBox);
		
		detailsGrid.add(new DetailsLabel("Height"));
		detailsGrid.add(heightBox);
		
		detailsGrid.add(new DetailsLabel("Top Margin"));
		detailsGrid.add(topMarginBox);
		
		detailsGrid.add(new DetailsLabel("Left Margin"));
		detailsGrid.add(leftMarginBox);
		
		detailsGrid.add(new DetailsLabel("Right Margin"));
		detailsGrid.add(rightMarginBox);
		
		detailsGrid.add(new DetailsLabel("Bottom Margin"));
		detailsGrid.add(bottomMarginBox);
		
		detailsGrid.add(new DetailsLabel("Margin"));
		detailsGrid.add(marginBox);
		
		detailsGrid.add(new DetailsLabel("Top Padding"));
		detailsGrid.add(topPaddingBox);
		
		detailsGrid.add(new DetailsLabel("Left Padding"));
		detailsGrid.add(leftPaddingBox);
		
		detailsGrid.add(new DetailsLabel("Right Padding"));
		detailsGrid.add(rightPaddingBox);
		
		detailsGrid.add(new DetailsLabel("Bottom Padding"));
		detailsGrid.add(bottomPaddingBox);
		
		detailsGrid.add(new DetailsLabel("Padding"));
		detailsGrid.add(paddingBox);
		
		// The grid and the remove button are stacked in one panel, which becomes the single child
		// of allContents.
		VerticalPanel framework = new VerticalPanel(5);
		
		framework.add(detailsGrid);
		framework.add(deleteButton);
		
		allContents.add(framework);
	}
	
	/**
	 * Parses the box text as a positive int and passes it to the setter chosen by
	 * modificationType; for example "12" with "MarginTop" calls setMarginTop(12). Text that is
	 * non-numeric, zero or negative, such as "abc" or "-3", sets that property to 0 and empties
	 * the box. Keys are compared by reference, which matches the literals passed by the listeners
	 * above because equal string literals are interned. Any key not listed falls through to
	 * setHeight.
	 */
	private void checkIsInteger(TextBox toCheck, Component toModify, String modificationType)
	{
		String value = toCheck.getValue();
				
		try
		{
			int size = Integer.parseInt(value);
			
			// Throwing here sends zero and negative sizes down the same reset path as unparsable
			// text.
			if(size <= 0)	throw new Exception();
			
			if(modificationType == "Margin")
				toModify.setMargin(size);
			else if(modificationType == "MarginRight")
				toModify.setMarginRight(size);
			else if(modificationType == "MarginBottom")
				toModify.setMarginBottom(size);
			else if(modificationType == "MarginLeft")
				toModify.setMarginLeft(size);
			else if(modificationType == "MarginTop")
				toModify.setMarginTop(size);
			else if(modificationType == "Padding")
				toModify.setPadding(size);
			else if(modificationType == "PaddingRight")
				toModify.setPaddingRight(size);
			else if(modificationType == "PaddingBottom")
				toModify.setPaddingBottom(size);
			else if(modificationType == "PaddingLeft")
				toModify.setPaddingLeft(size);
			else if(modificationType == "PaddingTop")
				toModify.setPaddingTop(size);
			else if(modificationType == "Width")
				toModify.setWidth(size);
			else
				toModify.setHeight(size);
		}
		catch(Exception ex)
		{
			if(modificationType == "Margin")
				toModify.setMargin(0);
			else if(modificationType == "MarginRight")
				toModify.setMarginRight(0);
			else if(modificationType == "MarginBottom")
				toModify.setMarginBottom(0);
			else if(modificationType == "MarginLeft")
				toModify.setMarginLeft(0);
			else if(modificationType == "MarginTop")
				toModify.setMarginTop(0);
			else if(modificationType == "Padding")
				toModify.setPadding(0);
			else if(modificationType == "PaddingRight")
				toModify.setPaddingRight(0);
			else if(modificationType == "PaddingBottom")
				toModify.setPaddingBottom(0);
			else if(modificationType == "PaddingLeft")
				toModify.setPaddingLeft(0);
			else if(modificationType == "PaddingTop")
				toModify.setPaddingTop(0);
			else if(modificationType == "Width")
				toModify.setWidth(0);
			else
				toModify.setHeight(0);
			
			// Empties the box so it no longer shows the rejected text.
			toCheck.setValue("");
		}
	}
	
	public VerticalPanel getContents()
	{
		return allContents;
	}
	
	public TextBox getStyle()
	{
		return styleBox;
	}
	
	public TextBox getWidth()
	{
		return widthBox;
	}
	
	public TextBox getHeight()
	{
		return heightBox;
	}
	
	public TextBox getTopMargin()
	{
		return topMarginBox;
	}
	
	public TextBox getLeftMargin()
	{
		return leftMarginBox;
	}
	
	public TextBox getRightMargin()
	{
		return rightMarginBox;
	}
	
	public TextBox getBottomMargin()
	{
		return bottomMarginBox;
	}
	
	public TextBox getMargin()
	{
		return marginBox;
	}
	
	public TextBox getTopPadding()
	{
		return topPaddingBox;
	}
	
	public TextBox getLeftPadding()
	{
		return leftPaddingBox;
	}
	
	public TextBox getRightPadding()
	{
		return rightPaddingBox;
	}
	
	public TextBox getBottomPadding()
	{
		return bottomPaddingBox;
	}
	
	public TextBox getPadding()
	{
		return paddingBox;
	}
	
	public Button getDeleteButton()
	{
		return deleteButton;
	}
	
	public String getVariableName()
	{
		// Returns the box's current text, so it reflects any edit made since the name was set.
		return variableName.getValue();
	}
	
	public TextBox getVariableNameBox()
	{
		return variableName;
	}
	
	public void setParentID(String ID)
	{
		parentID = ID;
	}
	
	public String getParentID()
	{
		return parentID;
	}
	
	public boolean getHasActionListeners()
	{
		return hasActionListeners;
	}
	
	public void setHasActionListeners(boolean newValue)
	{
		hasActionListeners = newValue;
	}
	
	public void setVariableName(String name)
	{
		variableName.setValue(name);
	}

	public void setThisComponent(Component theComponent)
	{
		thisComponent = theComponent;
	}

	public Component getThisComponent()
	{
		return thisComponent;
	}
	
	public ArrayList<String> getConstructorValues()
	{
		return _constructorValues;
	}
	
	/**
	 * If the parent's id is not in the map, the parent is treated as the root and the id is
	 * dropped from rootChildren. Otherwise the parent's details must implement DetailsWithChildren
	 * or the cast fails. Both paths detach the component, drop its own map entry and clear the
	 * details panel. Entries for this component's children are left in the map.
	 */
	public void executeDeleteAction(HashMap<String, FormDesignerDetails> componentsAndDetails, Component eventFiredFrom, ArrayList<String> rootChildren, ScrollPanel detailsPanel)
	{
		if(!componentsAndDetails.containsKey(eventFiredFrom.getParent().getId()))//this component is child of root
		{
			rootChildren.remove(eventFiredFrom.getId());
			eventFiredFrom.removeFromParent();
			componentsAndDetails.remove(eventFiredFrom.getId());
			detailsPanel.removeAll();			
		}
		else
		{
			DetailsWithChildren parentDetails = (DetailsWithChildren)componentsAndDetails.get(eventFiredFrom.getParent().getId());
			
			parentDetails.removeChild(eventFiredFrom.getId());
			eventFiredFrom.removeFromParent();
			componentsAndDetails.remove(eventFiredFrom.getId());
			detailsPanel.removeAll();
		}
	}
}
