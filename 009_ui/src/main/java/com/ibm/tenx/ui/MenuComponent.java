package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;

public abstract class MenuComponent
	extends Component 
	implements HasText
{
	/**
	 * Constructs a MenuComponent with no icon or text.
	 */
	public MenuComponent()
	{
		this(null, null);
	}
	/**
     * Constructs a MenuComponent with text.
     */
	public MenuComponent(Object text)
	{
		this(null, text);
	}

	/**
     * Constructs a MenuComponent with an {@link Icon} and text.
     */
	public MenuComponent(Icon icon, Object text)
	{
		// Null icon or text is not written through the setters, so a text-only component gets its
		// TEXT_ONLY style from setStyle rather than from setIcon(null).
		if (icon != null)
		{
			setIcon(icon);
		}
		
		if (text != null)
		{
			setText(text);
		}

		set(Property.TABINDEX, -1);
	}
	
	/**
	 * Gets the {@link Icon} of this MenuComponent, or null if no icon is set.
	 */
	public Icon getIcon()
	{
		return (Icon) get(Property.ICON);
	}

	/**
	 * Sets the {@link Icon} of this MenuComponent.
	 */
	public void setIcon(Icon icon)
	{
		set(Property.ICON, icon);
		
		// TEXT_ONLY tracks whether an icon is present; a transparent placeholder counts as present
		// and removes it.
		if (icon == null)
		{
			addStyle(Style.TEXT_ONLY);
		}
		else
		{
			removeStyle(Style.TEXT_ONLY);
		}
	}

	@Override
	public String getText()
	{
		return getString(Property.TEXT);
	}

	@Override
	public void setText(Object text)
	{
		set(Property.TEXT, StringUtil.toString(text));
	}
	
	/** 
	 * This method returns the text of this badge.
	 * 
	 */
	public String getBadge()
	{
		return getString(Property.ALTERNATIVE_TEXT);
	}

	/** 
	 * This method sets the text of this badge.
	 * 
	 */
	public void setBadge(Object badge)
	{
		set(Property.ALTERNATIVE_TEXT, StringUtil.toString(badge));
	}

	/**
	 * Clears all text set on the badge of this {@link Component}.
	 */
	public void clearBadge()
	{
		setBadge(null);
	}
	
	/**
     * Returns true if this MenuComponent has an icon, false otherwise.
     */
	public boolean hasIcon()
	{
	    return getIcon() != null;
	}

    /**
     * Sets an Icon.transparent placeholder as the icon.  This allows for proper spacing 
     * when some MenuItems have icons and some do not but need to maintain alignment.
     * 
     * See {@link #hideIconPlaceholder()}
     */
    public void showIconPlaceholder()
    {
        setIcon(Icon.transparent());
    }

    /**
     * Remove the Icon.transparent placeholder so that no space is used if no Icon is present.
     * 
     * See {@link #showIconPlaceholder()}
     */
    public void hideIconPlaceholder()
    {
        Icon icon = getIcon();
        // Only a placeholder is cleared: an icon is removed when its style equals the transparent
        // icon's style, so a real icon is kept.
        if (icon != null && icon.getStyle().equals(Icon.transparent().getStyle()))
        {
            setIcon(null);
        }
    }
    
    /**
     * Subclasses call setStyle in their constructors, which would replace TEXT_ONLY added earlier,
     * so it is added back here when there is no icon.
     */
    @Override
    public void setStyle(String style)
    {
        super.setStyle(style);

        if (getIcon() == null)
        {
            addStyle(Style.TEXT_ONLY);
        }
    }
}
