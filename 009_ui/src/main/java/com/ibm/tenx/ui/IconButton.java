package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * Represents a button displaying an icon
 */
public class IconButton extends Button {

    /**
     * Constructs an icon button without a tooltip
     */
    public IconButton(Icon icon) {
        // The cast picks the (Icon, Object) constructor explicitly over the (Icon, Object, Object)
        // one.
        this(icon, (String) null);
    }

    /**
     * Constructs an icon button with a tooltip
     */
    public IconButton(Icon icon, Object tooltip) {
        this(icon, tooltip, null);
    }

    /**
     * Constructs an icon button with a tooltip and alt text
     */
    public IconButton(Icon icon, Object tooltip, Object alternateText) {
        // setStyle after super replaces whatever style Button applied, leaving only ICON_BUTTON.
        super(icon);
        setStyle(Style.ICON_BUTTON);
        if (tooltip != null) {
            setTooltip(tooltip);
        }

        // Alternative text is only set when given, but setText is called even with null, so the
        // button text always matches the alternative text.
        if (alternateText != null) {
            setAlternativeText(alternateText);
        }
        setText(alternateText);
    }

    /**
     * Reported to the client as IMAGE_BUTTON, not as a plain button.
     */
    @Override
    protected ComponentType getType() {
        return ComponentType.IMAGE_BUTTON;
    }

    /**
     * Sets the button's alternative text.  The alternative text can be read by assistive technologies
     *
     * @param alt
     *            the alternative text.
     */
    public void setAlternativeText(Object alt) {
        set(Property.ALTERNATIVE_TEXT, StringUtil.toString(alt));
    }

    /**
     * Returns the button's alternative text.
     *
     * @return the alternative text.
     */
    public String getAlternativeText() {
        return getString(Property.ALTERNATIVE_TEXT);
    }

}
