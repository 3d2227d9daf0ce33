/*
 * Toolbar always built with the PLAIN base style; any other requested style is added as an extra
 * style class.
 */
package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Toolbar;

public class ButtonBar extends Toolbar
{
    public ButtonBar()
    {
        this(ToolbarStyle.PLAIN);
    }

    public ButtonBar(ToolbarStyle style)
    {
        super(ToolbarStyle.PLAIN);
        if (style != ToolbarStyle.PLAIN) {
            addStyle(style.name());
        }
    }
}
