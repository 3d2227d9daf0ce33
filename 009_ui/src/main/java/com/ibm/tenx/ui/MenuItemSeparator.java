/*
 * A divider entry for menus and menu bars: it sets the separator style and component type, ignores
 * icon-placeholder requests and throws on any icon, text or badge.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

/**
 * A MenuItemSeparator separates MenuItems within a {@link Menu} or a {@link MenuBar}.
 * @see Menu
 * @see MenuBar
 */
public class MenuItemSeparator
	extends MenuComponent
{
	public MenuItemSeparator()
	{
		super();
		setStyle(Style.MENU_ITEM_SEPARATOR);
	}

	@Override
	protected ComponentType getType()
	{
		return ComponentType.MENU_ITEM_SEPARATOR;
	}
	
	/**
	 * Empty because the inherited version calls setIcon, which throws here; MenuBar's icon
	 * alignment calls this on every child, separators included.
	 */
	@Override
    public void showIconPlaceholder()
    {
    }

    @Override
    public void hideIconPlaceholder()
    {
    }

    @Override
	public void setIcon(Icon icon)
	{
	    throw new UnsupportedOperationException("MenuItemSeparator does not support an icon!");
	}
    
    @Override
    public void setText(Object text)
    {
        throw new UnsupportedOperationException("MenuItemSeparator does not support text!");
    }

    @Override
    public void setBadge(Object badge)
    {
        throw new UnsupportedOperationException("MenuItemSeparator does not support badges!");
    }
}
