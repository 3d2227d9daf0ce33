package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.List;

public class ComboButton extends MenuBar
{
	private Style _size;

	public ComboButton()
	{
		super(Orientation.VERTICAL);
		
		_size = Style.MEDIUM;
		
		setStyle(ComboButton.class.getSimpleName());

		if (getClass() != ComboButton.class)
		{
			addStyle(getClass().getSimpleName());
		}
		
		addStyle(_size);
	}
	/**
	 * Sets the orientation of the ComboButton.  ComboButton's orientation is always vertical.  
	 * Invoking this method will do nothing.
	 */
	@Override
	public void setOrientation(Orientation orientation)
	{
		// The given orientation is ignored and the menu is always kept vertical.
		super.setOrientation(Orientation.VERTICAL);
	}
	
	/**
	 * Returns the ComboButton's default (first-level) MenuItem.  
	 * This will be null if the ComboButton is empty or if the first item in the ComboButton is a MenuItemSeparator.
	 */
	public MenuItem getDefaultMenuItem()
	{
		@SuppressWarnings("unchecked")
		List<Integer> selectedIndices = (List<Integer>)getList(Property.SELECTED_INDICES);
		
		if (selectedIndices == null || selectedIndices.isEmpty())
		{
			//ComboButton is empty
			return null;
		}
		
		//default item index stored as the only 'selected' index
		int selectedIndex = selectedIndices.get(0);
		// A stored index beyond the current children, for example after removals, gives null
		// instead of an index error.
		if (getChildCount() > selectedIndex) //check count to avoid non-existent noSuchIndex errors
		{
			Component c = (Component)getComponents().get(selectedIndex);
			if (c instanceof MenuItem)
			{
				return (MenuItem)c;
			}
		}
		
		//first item must have been a MenuItemSeparator
		return null;
	}
	
	/**
	 * Sets the ComboButton's default (first-level) MenuItem.  
	 * The given MenuItem must already be added to the ComboButton.
	 */
	public void setDefaultMenuItem(MenuItem defaultMenuItem)
	{
		int index = indexOf(defaultMenuItem);
		if (index == -1)
		{
			//must be already added to ComboButton
			throw new BaseRuntimeException("Given MenuItem is not present in ComboButton!");
		}
		
		setDefaultMenuItem(index);
	}
	
	/**
	 * Returns the index corresponding to the given ComboButton MenuItem.  -1 is returned
	 * if the MenuItem is not present in the ComboButton.
	 */
	public int indexOf(MenuItem menuItem)
	{
		int index = 0;
		
		for (MenuComponent child : getChildren())
		{
			// Matching uses equals, and separators are counted too, so the result is an index into
			// all children.
			if (child.equals(menuItem))
			{
				return index;
			}
			
			index++;
		}
		
		//didn't find desired MenuItem
		return -1;		
	}
	
	/**
	 * Sets the ComboButton's default (first-level) MenuItem by index.  
	 * The index must refer to a menu item already added to the ComboButton.
	 */
	public void setDefaultMenuItem(int index)
	{
		// Only the upper bound is checked; an index of -1 or less gets through this check.
		if (getChildCount() <= index)
		{
			//must be already added to ComboButton
			throw new ArrayIndexOutOfBoundsException("Can't set default menu item to index "+index+"; ComboButton only has "+
					getChildCount()+" menu items!");
		}
		
		List<Integer> selectedIndices = new ArrayList<Integer>();
		selectedIndices.add(index);

		set(Property.SELECTED_INDICES, selectedIndices);
	}
	
	protected ComponentType getType()
	{
		return ComponentType.COMBO_BUTTON;
	}
	
	/**
	 * Adds the menu component to this ComboButton. 
	 * 
	 * The given MenuComponent must be a MenuItem or a MenuItemSeparator.
	 * If the ComboButton's default MenuItem isn't already set, then the given MenuComponent
	 * is added as the default MenuItem, given that the MenuComponent is a MenuItem
	 * rather than a MenuItemSeparator.  
	 * 
	 * If it is desired that a MenuItem other than the first MenuItem added to the ComboButton
	 * be set as the default MenuItem, then setDefaultMenuItem() should be called again after
	 * the desired MenuItem has been added.
	 */
	public void add(MenuComponent menuComponent)
	{
		if (!(menuComponent instanceof MenuItem) && !(menuComponent instanceof MenuItemSeparator))
		{
			//can't add submenus to ComboButton
			throw new UnsupportedOperationException("You can only add MenuItems to a ComboButton!");
		}
		
		//add the given menu component to the ComboButton
		super.add(menuComponent);
		
		//if this is the first MenuItem added, then set it as the ComboButton's default
		if (getDefaultMenuItem() == null && menuComponent instanceof MenuItem)
		{
			setDefaultMenuItem((MenuItem)menuComponent);
		}
	}

	public void setText(Object text)
	{
		set(Property.TEXT, StringUtil.toString(text, true, false, true));
	}
	
	public String getText()
	{
		return getString(Property.TEXT);
	}

	/**
	 * Sets the Icon that will appear before the text in any MenuItems that do not have their
	 * own Icons. 
	 * 
	 * If not set, no default Icon is used.
	 */
	public void setIcon(Icon icon)
	{
		set(Property.ICON, icon);
	}
	
	/**
	 * Returns the Icon that appears before the text in any MenuItems that do not have their
	 * own Icons.  
	 * 
	 * This will be null unless it has been previously explicitly set using setIcon(), in which 
	 * case the default Icon is returned.
	 */
	public Icon getIcon()
	{
		return (Icon)get(Property.ICON);
	}
	
	public Style getSize()
	{
		return _size;
	}
	
	public void setSize(Style size)
	{
		// The old size style is removed before the new one is added, so the button carries only
		// one size style at a time.
		if (_size != null)
		{
			removeStyle(_size.name());
		}
		_size = size;
		addStyle(size);
	}
}
