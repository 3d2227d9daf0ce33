package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Field class for dealing with boolean values.
 */
public class BooleanField extends Field<Boolean>
{
	/**
	 * Contains valid editor types
	 */
	public enum EditorType
	{
		CHECKBOX,
		RADIO_BUTTONS
	}
	
	private EditorType _editorType;
	private String _displayValueForTrue;
	private String _displayValueForFalse;
	private Direction _rbTextPosition;
	private RadioButtonLayout _rbPanelLayout = RadioButtonLayout.VERTICAL;
	/**
	 * Number of rows or columns for the radio button panel, used when the editor is built.
	 */
	private int _rbPanelSize = 3;
	
	/**
	 * Construct a BooleanField instance.
	 */
	public BooleanField()
	{
		this(null);
	}
	
	/**
	 * Construct a BooleanField instance using a default editor type Checkbox.
	 * @param label the label.
	 */
	public BooleanField(Object label)
	{
		this(label, EditorType.CHECKBOX);
	}
		
	/**
	 * Construct a BooleanField instance.
	 * @param label the label.
	 * @param editorType the editor type.
	 */
	public BooleanField(Object label, EditorType editorType)
	{
		super(label, false);
		
		_editorType = editorType;
		
		if (editorType == EditorType.CHECKBOX)
		{
			// Only checkbox editors set update-for; radio buttons keep the default.
			setUpdateFor(true);
		}
		
		setDisplayValues(UIMessages.YES, UIMessages.NO);
		// A null width lets the field size to its content instead of a fixed width.
		setWidth(null);
	}
	
	/**
	 * Returns the editor type for this field.
	 * 
	 * @return the editor type for this field.
	 */
	public EditorType getEditorType()
	{
		return _editorType;
	}
	
	/**
	 * Overrides {@link Field#updateGridColumnWidths()} to force the editor 
	 * column to be the size of the widest radio button or checkbox.
	 */
	@Override
	protected void updateGridColumnWidths()
	{
	    if(getMode() == FormMode.EDIT && isEditable())
	    {
    	    Grid grid = (Grid) getCompositeRoot();
    
    	    // In edit mode the first column shrinks to 1% and the editor column takes 99%, so the
    	    // checkbox or radio buttons sit right after the label.
    	    grid.setColumnWidth(0, new Extent(1, ExtentType.PERCENT));
    	    grid.setColumnWidth(1, new Extent(99, ExtentType.PERCENT));
	    }
	    else
        {
            super.updateGridColumnWidths();
        }
	}
	
	/**
	 * Sets the display values to display for true and false.
	 * @param displayValueForTrue the display value to display for true.
	 * @param displayValueForFalse the display valueto display for false.
	 */
	public void setDisplayValues(Object displayValueForTrue, Object displayValueForFalse)
	{
		setDisplayValues(StringUtil.toString(displayValueForTrue), StringUtil.toString(displayValueForFalse));
	}
	
	/**
	 * Sets the display values to display for true and false.
	 * @param displayValueForTrue the display value to display for true.
	 * @param displayValueForFalse the display valueto display for false.
	 */
	public void setDisplayValues(String displayValueForTrue, String displayValueForFalse)
	{
		_displayValueForTrue = displayValueForTrue;
		_displayValueForFalse = displayValueForFalse;
		
		// Only text-only radio buttons show the display values as their labels, so only then is an
		// already created editor rebuilt to pick up new text. Any existing editor state is
		// replaced.
		if (_editorType == EditorType.RADIO_BUTTONS && Page.currentPage().getStyleDefaults().isTextOnlyRadioButtons())
		{
			// force an update in case the editor has already been created
			FieldEditor<Boolean> editor = getEditor(false);
			if (editor != null)
			{
				setEditor(createEditor());
			}
		}
	}
	
	@Override
	protected FieldEditor<Boolean> createEditor(EditMode editMode)
	{
		switch (_editorType)
		{
			case CHECKBOX :
				return new CheckBox();
			
			case RADIO_BUTTONS :
			{
				List<Item<Boolean>> items = new ArrayList<Item<Boolean>>();
				// False is listed before true, so the radio buttons show the "no" choice first.
				items.add(new Item<Boolean>(false, _displayValueForFalse));
				items.add(new Item<Boolean>(true, _displayValueForTrue));
				
				RadioButtonEditor<Boolean> editor = new RadioButtonEditor<Boolean>(this, items, _rbPanelLayout, _rbPanelSize);
				
				if (_rbTextPosition != null)
				{
					((RadioButtonPanel) editor.getComponent()).setTextPosition(_rbTextPosition);
				}

				return editor;
			}
		}

		// Reached when _editorType is null or has no case above.
		throw new BaseRuntimeException();
	}
	
	@Override
	public String getFormattedValue(Boolean value)
	{
		// Null is shown as false, so the view cannot tell an unset value from false.
		return (value != null && value) ? _displayValueForTrue : _displayValueForFalse;
	}
	
	/**
	 * Sets the position of the text in relation to the radio button, only used if the radio
	 * button editor is being used.
	 */
	public void setRadioButtonTextPosition(Direction textPosition)
	{
		_rbTextPosition = textPosition;
		
		if (getEditor(false) instanceof RadioButtonEditor)
		{
			getRadioButtonPanel().setTextPosition(textPosition);
		}
	}

	/**
	 * Sets the orientation of the radio button panel, only used if the radio
	 * button editor is being used.
	 */		
	public void setRadioButtonPanelOrientation(Orientation orientation)
	{
		// Only panel layout is changed here, so an editor already built keeps its old layout. A
		// null orientation throws in the switch.
		switch (orientation)
		{
		case VERTICAL:
			_rbPanelLayout = RadioButtonLayout.VERTICAL;
			break;
		case HORIZONTAL:
			_rbPanelLayout = RadioButtonLayout.HORIZONTAL;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the layout of the radio buttons in the panel, only used if the radio
	 * button editor is being used. The default is 3 columns or rows depending
	 * on whether the layout is vertical or horizontal.
	 * 
	 * @param layout the layout
	 */
	public void setRadioButtonPanelLayout(RadioButtonLayout layout)
	{
		_rbPanelLayout = layout;
	}
	
	/**
	 * Sets the layout of the radio buttons in the panel, only used if the radio
	 * button editor is being used.
	 * 
	 * @param layout the layout
	 * @param size the number of rows or columns
	 */
	public void setRadioButtonPanelLayout(RadioButtonLayout layout, int size)
	{
		_rbPanelLayout = layout;
		_rbPanelSize = size;
	}
	
	/**
	 * Returns the radio button panel for this instance. Can only be called if this boolean field
	 * is using an editor type of RADIO_BUTTONS.
	 * 
	 * @return the radio button panel for this instance
	 */
	public RadioButtonPanel getRadioButtonPanel()
	{
		if (_editorType == EditorType.RADIO_BUTTONS)
		{
			// Builds the editor if it does not exist yet, through getEditor().
			return (RadioButtonPanel) ((RadioButtonEditor<?>) getEditor()).getComponent();
		}
		else
		{
			throw new BaseRuntimeException("getRadioButtonPanel() should not be called on " +
					"BooleanField when editor type is set to " + getEditorType() + "!");
		}
	}
}
