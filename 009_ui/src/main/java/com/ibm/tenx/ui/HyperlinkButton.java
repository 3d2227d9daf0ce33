package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * A button that looks like a {@link Hyperlink}.
 */
public class HyperlinkButton extends Button
{
    public HyperlinkButton()
    {
        this(null);
    }

    /**
     * @param text For button
     */
    public HyperlinkButton(Object text)
    {
        super(text);
        setStyle(Style.HYPERLINK_BUTTON);
    }

    /**
     * Sets the name under which the hyperlink is included in a form submission.
     * @param name
     */
    public void setFormName(String name)
    {
        set(Property.NAME, name);
    }
    
    public String getFormName()
    {
        return getString(Property.NAME);
    }
    
    /**
     * Set the value for the form submission. 
     * 
     * @see HyperlinkButton#setFormName(String)
     * 
     * @param value
     */
    public void setFormValue(String value)
    {
        set(Property.VALUE, value);
    }
    
    public String getFormValue()
    {
        return getString(Property.VALUE);
    }

    /**
     * Name and form name share Property.NAME, so setting one changes the other.
     */
    @Override
    public void setName(String name)
    {
        set(Property.NAME,  name);
    }
    
    @Override
    public String getName()
    {
       return getString(Property.NAME);
    }
}
