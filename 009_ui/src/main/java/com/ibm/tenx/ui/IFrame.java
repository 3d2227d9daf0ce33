/*
 * Embeds a page by URL in an inline frame sized by the given width and height, with margin and
 * scroll panel turned off; URL, title and name are stored as properties.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;

import java.net.URL;

/**
 * Inline frame.
 * <p>
 * An IFrame can use an external page to load the page using the http url.
 */
public class IFrame extends Component
{
    public IFrame(URL url, Extent width, Extent height)
    {
        setHeight(height);
        setRequiresMargin(false);
        setRequiresScrollPanel(false);
        setWidth(width);

        // A null URL leaves the URL property unset, while the String constructor passes its url
        // through unchanged, null included.
        if (url != null)
        {
            setURL(url.toExternalForm());
        }
    }

    public IFrame(String url, Extent width, Extent height)
    {
        setHeight(height);
        setRequiresMargin(false);
        setRequiresScrollPanel(false);
        setURL(url);
        setWidth(width);
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.IFRAME;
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
     * @param title Will be converted to String using StringUtil.toString(Object).
     */
    public void setTitle(Object title)
    {
        set(Property.TITLE, StringUtil.toString(title));
    }

    /**
     * Returns the string form stored by setTitle, not the object originally passed in.
     */
    public String getTitle()
    {
        return getString(Property.TITLE);
    }
    
    @Override
    public void setName(String name)
    {
        set(Property.NAME, name);
    }
    
    @Override
    public String getName()
    {
        return getString(Property.NAME);
    }
}
