package com.ibm.tenx.ui;

import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionMenuItem;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * A MenuBar contains MenuItems and lays them out either horizontally or vertically. Menu items may be 
 * disabled by calling <code>MenuItem.setEnabled(false)</code>, or explicit MenuItemSeparators may be created.  
 * 
 * @see Menu
 */
public class MenuBar
    extends Component
    implements PropertyListener
{
	/**
	 * Constructs a MenuBar with {@link Orientation#HORIZONTAL}
	 */
	public MenuBar()
	{
		this(Orientation.HORIZONTAL);
	}

	/**
	 * Constructs a MenuBar with the specified {@link Style} and {@link Orientation#HORIZONTAL}
	 * @param style
	 */
	public MenuBar(Style style)
	{
		this(style, Orientation.HORIZONTAL);
	}
	
	/**
     * Constructs a MenuBar with the specified {@link Orientation}
     * @param orientation
     */
	public MenuBar(Orientation orientation)
	{
		this(null, orientation);
	}

	/**
     * Constructs a MenuBar with the specified {@link Style} and {@link Orientation}.
     * @param orientation
     * @param style
     */
	public MenuBar(Style style, Orientation orientation)
	{
		setOrientation(orientation);

		// The caller's style is applied first and MENU_BAR is appended, so the bar always carries
		// MENU_BAR whether or not a style is given.
		if (style != null)
		{
			setStyle(style);
			addStyle(Style.MENU_BAR);
		}
		else
		{
			setStyle(Style.MENU_BAR);
		}
	}

	@Override
	protected ComponentType getType()
	{
		return ComponentType.MENU_BAR;
	}
	
	/**
	 * Gets the number of direct children of this MenuBar.
	 */
	public int getChildCount()
	{
		// The COMPONENTS list may not exist until the first child is added, so a missing list
		// counts as zero children.
		List<?> list = getList(Property.COMPONENTS);
		if (list == null)
		{
			return 0;
		}
		return list.size();
	}
	
	public void setOrientation(Orientation orientation)
	{
		set(Property.ORIENTATION, orientation);
	}
	
	/**
	 * Adds the specified Action to this MenuBar as a MenuItem.
	 */
	public void add(Action action)
	{
		add(new ActionMenuItem(action));
	}

	/**
	 * Adds the specified MenuComponent as a child of this MenuBar.
	 * A separator is skipped if it would be first or follow another separator.
	 */
	public void add(MenuComponent menuComponent)
	{
	    // Separators are dropped rather than added when the bar is empty or already ends in a
	    // separator, so no leading or doubled separators appear; a trailing one is still possible.
	    if (menuComponent instanceof MenuItemSeparator)
	    {
	        List<MenuComponent> children = getChildren();
	        if (children.isEmpty() || children.get(children.size() - 1) instanceof MenuItemSeparator)
	        {
	            return;
            }
	    }
	    
	    // Every direct child is marked TOP_LEVEL; a separator from addSeparator already has it,
	    // and adding it again here is harmless.
	    menuComponent.addStyle(Style.TOP_LEVEL);
		addElement(Property.COMPONENTS, menuComponent);
		// Icons are reconciled before this bar starts listening, so the placeholder changes made
		// here do not call back into onPropertyChanged for the new child.
		updateIcons();
		// The bar listens to each child so that a later icon change on any child triggers
		// updateIcons again.
		menuComponent.addPropertyListener(this);
	}
	
	/**
     * If any of the children of this MenuBar have icons set, ensure that all children 
     * either have an icon or have the icon placeholder.  Otherwise, remove the icon placeholder.
     */
    private void updateIcons()
    {
        // A transparent placeholder counts as an icon here, so once placeholders are shown the bar
        // keeps them until every real icon is gone and hasIcon is false for all.
        boolean hasIcons = false;
        
        for (MenuComponent mc : getChildren())
        {
            if (mc.hasIcon())
            {
                hasIcons = true;
                break;
            }
        }
        
        if (hasIcons)
        {
            for (MenuComponent mc : getChildren())
            {
                if (mc.hasIcon() == false)
                {
                    mc.showIconPlaceholder();
                }
            }
        }
        else
        {
            for (MenuComponent mc : getChildren())
            {
                mc.hideIconPlaceholder();
            }
        }
    }

	/**
     * Adds a {@link MenuItemSeparator} as a child of this MenuBar.
     */
	public void addSeparator()
	{
		MenuItemSeparator separator = new MenuItemSeparator();
		separator.addStyle(Style.TOP_LEVEL);
		add(separator);
	}

	/**
	 * Gets a list of all direct MenuComponent children of this MenuBar.
	 */
	public List<MenuComponent> getChildren()
	{
		// Non-MenuComponent entries in COMPONENTS are skipped; the result is a new list, so
		// changing it does not change the bar.
		List<MenuComponent> children = new ArrayList<MenuComponent>();
		List<?> list = getList(Property.COMPONENTS);
		if (list != null)
		{
			for (Object o : list)
			{
				if (o instanceof MenuComponent)
				{
					children.add((MenuComponent) o);
				}
			}
		}
		return children;
	}

	/**
	 * Any property change on a child, not only an icon change, triggers a full icon pass;
	 * updateIcons itself sets icons, so it may be re-entered through this listener.
	 */
	@Override
	public void onPropertyChanged(PropertyEvent e)
	{
		updateIcons();
	}
}
