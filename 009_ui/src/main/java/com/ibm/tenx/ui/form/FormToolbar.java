/*
 * A plain-style toolbar for forms. Subclasses also receive the style "FormToolbar", so they share
 * its styling, and buttons are built with ActionButton(action, true).
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;

public class FormToolbar extends Toolbar {

	public FormToolbar() {
		super(ToolbarStyle.PLAIN);
		if (getClass() != FormToolbar.class)
			addStyle(FormToolbar.class.getSimpleName());
	}

    protected ActionButton createActionButton(Action action) {
    		return new ActionButton(action, true);
    }
}
