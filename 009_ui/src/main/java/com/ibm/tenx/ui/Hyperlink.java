/*
 * Represents a link whose text comes from Label and whose URL and target are stored as component
 * properties, with the URL also serving as its value. Action listeners are refused, so clicks
 * cannot be observed through this class.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasValue;

import java.net.URL;

public class Hyperlink extends Label implements HasValue<String>
{
    public Hyperlink()
    {
    }

    public Hyperlink(Object text, URL url)
    {
        super(text);
        setURL(url);
    }

    public Hyperlink(Object text, String url)
    {
        super(text);
        setURL(url);
    }

    public Hyperlink(Object text, URL url, String target)
    {
        super(text);
        setURL(url);
        setTarget(target);
    }

    public Hyperlink(Object text, String url, String target)
    {
        super(text);
        setURL(url);
        setTarget(target);
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.HYPERLINK;
    }

    @Override
    public void setValue(String value)
    {
        // Setting the value also writes the same string as the URL, so getURL reflects the latest
        // setValue.
        super.setValue(value);
        setURL(value);
    }

    public void setURL(URL url)
    {
        // A null URL clears the property instead of calling toExternalForm, which would throw on
        // null.
        if (url == null)
        {
            setURL((String) null);
        }
        else
        {
            setURL(url.toExternalForm());
        }
    }

    public void setURL(String url)
    {
        set(Property.URL, url);
    }

    public String getURL()
    {
        return getString(Property.URL);
    }

    /**
     * @param target The target of the link specified in the HTML frames document.
     */
    public void setTarget(String target)
    {
        set(Property.TARGET, target);
    }

    /**
     * @see #setTarget(String)
     */
    public String getTarget()
    {
        return getString(Property.TARGET);
    }

    /**
     * @throws UnsupportedOperationException if called.
     */
    @Override
    public void addActionListener(ActionListener l)
    {
        // Thrown on every call, so no listener is ever registered; the message names
        // HyperlinkButton as the alternative.
        throw new UnsupportedOperationException(
                "Hyperlink doesn't support action listeners.  To receive notification when a link is clicked, use a HyperlinkButton, instead.");
    }
}
