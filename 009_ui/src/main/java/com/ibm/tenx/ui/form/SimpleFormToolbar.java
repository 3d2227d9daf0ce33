/*
 * Builds a toolbar with a Save button, when the form is updatable and has a save action, followed
 * by a Cancel button that is always present.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.action.CancelAction;

public class SimpleFormToolbar extends Toolbar {

	/**
	 * Shared by all instances; setDirectionForAddingAction only affects toolbars built afterwards.
	 */
	private static boolean s_addActionLeft = true;

	public SimpleFormToolbar(Form form, boolean updatable) {
		super(ToolbarStyle.PLAIN);
		//
		// Save
		//
		if (updatable && form.getSaveAction() != null) {
			Action save = form.getSaveAction();
			addAction(save);
		}
		//
		// Cancel (always show)
		//
		CancelAction cancel = form.getCancelAction();
		// A form without a cancel action gets a new one registered with it before the button is
		// added.
		if (cancel == null) {
			cancel = new CancelAction();
			form.addAction(cancel);
		}
		addAction(cancel);
	}

    protected ActionButton createActionButton(Action action) {
		return new ActionButton(action, true);
	}

	public static void setDirectionForAddingAction(boolean addActionLeft) {
		s_addActionLeft = addActionLeft;
	}

	private void addAction(Component action) {
		if (s_addActionLeft)
			addLeft(action);
		else
			addRight(action);
	}
}
