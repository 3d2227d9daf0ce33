package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * A Label whose text is treated as markup; the text property carries the HTML, so getHTML and
 * getText return the same value.
 */
public class HTML extends Label
{
    private String _hyperlinksTarget;

    public HTML()
    {
        this(null);
    }

    public HTML(String html)
    {
        addStyle(Style.HTML);

        if (html != null)
        {
            setHTML(html);
        }
    }

    public void setHTML(String html)
    {
        setText(html);
    }

    public String getHTML()
    {
        return getText();
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.HTML;
    }

    /**
     * Sets the hyperlinks target.
     * <p>
     * Example: setHyperlinksTarget("_blank");
     * 
     * @param hyperlinksTarget
     */
    public void setHyperlinksTarget(String hyperlinksTarget)
    {
        // Only a real change re-sends the text, so setting the same target twice (including null
        // to null) does nothing.
        if (!ObjectUtil.equals(_hyperlinksTarget, hyperlinksTarget))
        {
            _hyperlinksTarget = hyperlinksTarget;

            // Reset the HTML so that the hyperlinks will be updated accordingly.
            String html = getHTML();
            // Re-setting the HTML routes it back through set(), which rewrites the links with the
            // new target; with no HTML there is nothing to rewrite.
            if (html != null)
            {
                setHTML(html);
            }
        }
    }

    /**
     * @return the hyperlinks target
     * @see #setHyperlinksTarget(String)
     */
    public String getHyperlinksTarget()
    {
        return _hyperlinksTarget;
    }

    @Override
    protected void set(Property property, Object newValue, boolean trackChanges, boolean force)
    {
        // Update any hyperlinks target as necessary before we set the new value...
        if (property == Property.TEXT && newValue != null && _hyperlinksTarget != null)
        {
            newValue = StringUtil.updateHyperlinksTarget((String) newValue, _hyperlinksTarget);
        }

        super.set(property, newValue, trackChanges, force);
    }
}
