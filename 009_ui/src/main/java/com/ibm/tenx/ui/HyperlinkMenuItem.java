/*
 * A menu item, labeled by text or an icon, that carries a URL and target as properties and refuses
 * action listeners.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.net.URL;

/**
 * A menu item that links to a URL.
 */
public class HyperlinkMenuItem extends MenuItem
{

    public HyperlinkMenuItem(Object text, URL url)
    {
        // The URL overloads call toExternalForm directly, so a null URL throws
        // NullPointerException here.
        this(text, url.toExternalForm());
    }

    public HyperlinkMenuItem(Object text, String url)
    {
        // Without an explicit target, the link opens in the same frame via _self.
        this(text, url, "_self");
    }

    public HyperlinkMenuItem(Object text, String url, String target)
    {
        super(text);
        setURL(url);
        setTarget(target);
    }

    public HyperlinkMenuItem(Icon icon, URL url)
    {
        this(icon, url.toExternalForm());
    }

    public HyperlinkMenuItem(Icon icon, String url)
    {
        this(icon, url, "_self");
    }

    public HyperlinkMenuItem(Icon icon, String url, String target)
    {
        // The icon variants mirror the text ones, passing the icon to MenuItem instead of text.
        super(icon);
        setURL(url);
        setTarget(target);
    }

    /**
     * @param target The target of the link specified in the HTML frames document.
     */
    public void setTarget(String target)
    {
        set(Property.TARGET, target);
    }

    public void setURL(String url)
    {
        set(Property.URL, url);
    }

    /**
     * @see #setTarget(String)
     */
    public String getTarget()
    {
        return getString(Property.TARGET);
    }

    public String getURL()
    {
        return getString(Property.URL);
    }

    /**
     * @throws UnsupportedOperationException if called.
     */
    @Override
    public void addActionListener(ActionListener listener)
    {
        // Every call throws, so no listener is ever added.
        throw new UnsupportedOperationException("HyperlinkMenuItems do not support action listeners!");
    }
}
