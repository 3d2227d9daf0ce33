package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Represents a Style whose CSS has been provided directly rather than referenced
 * to a Style Sheet.  All Inline Styles exists as an attribute of a component.
 */
public class InlineStyle implements ComponentProperty {

    /**
     * Holds the styles CSS.
     */
    private String _css;

    /**
     * Constructs a Style from CSS.
     *
     * @param css - the CSS of the style.
     */
    public InlineStyle(String css) {
        this._css = css;
    }

    /**
     * Returns the CSS of the style.
     *
     * @return the CSS of the style.
     */
    public String getCSS() {
        return _css;
    }

    /**
     * The CSS is sent unchanged as the property value; a null CSS is passed on as a null string
     * value.
     */
    @Override
    public Value toValue() {
        return new StringValue(_css);
    }

    @Override
    public String toString() {
        return _css;
    }

    /**
     * The copy shares only the immutable CSS string, so it can be attached to another component on
     * its own.
     */
    @Override
    public InlineStyle clone() {
        return new InlineStyle(_css);
    }

}
