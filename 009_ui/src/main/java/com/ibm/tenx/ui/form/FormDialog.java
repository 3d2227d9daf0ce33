/*
 * Shows a Form in a dialog and keeps the dialog title in step with it. The constructor registers
 * the dialog as the form's listener, so mode changes, saves, cancels and new data all call
 * updateTitle. OK handling saves the form first, and getExisting finds a dialog already open on
 * equal data.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.Window;

/**
 * A dialog containing a form for editing an object.
 *
 *
 */
public class FormDialog extends Dialog implements FormListener {

	private Form _form;

	public FormDialog(Form form, boolean modal) {
		this(form, modal, Buttons.NONE);
	}

	public FormDialog(Form form, boolean modal, Buttons buttons) {
		super(form.getTitle(), form.getPreferredWidth(), form.getPreferredHeight(), modal, buttons);
		_form = form;
		_form.addListener(this);
		setContent(form);
		setMinimizable(!modal);
		setMaximizable(true);

		if (form.prefersMaximized())
			setMaximized();

		// With OK or OK_CANCEL buttons the form toolbar is hidden and the form is put in EDIT
		// mode; any other button set leaves the form unchanged.
		switch (buttons) {
			case OK:
			case OK_CANCEL:
				form.setToolbarVisible(false);
				form.setMode(FormMode.EDIT);
		}
	}

	public Form getForm() {
		return _form;
	}

	public void onModeChanged(FormEvent event) {
		updateTitle();
	}

	protected void doOkay() {
		try {
			// super.doOkay runs only when save succeeds; a validation or other BaseException is
			// shown in an ErrorDialog instead.
			_form.save();
			super.doOkay();
		} catch (ValidationException e) {
			new ErrorDialog(e).setVisible(true);
		} catch (BaseException e) {
			new ErrorDialog(e).setVisible(true);
		}
	}

	/**
	 * Searches the current page for an existing form with the same underlying object.
	 */
	public static Dialog getExisting(FormData data) {
		// Returns the first open FormDialog on the current page whose form data is equal by
		// ObjectUtil.equals, or null.
		for (Window openWindow : Page.currentPage().getOpenWindows()) {
			if (openWindow instanceof FormDialog) {
				Form form = ((FormDialog)openWindow).getForm();
				if (ObjectUtil.equals(form.getData(), data))
					return (FormDialog)openWindow;
			}
		}
		return null;
	}

	public void setDefaultFocus() {
		if (_form.getMode() == FormMode.VIEW) {
			// We prefer the "Edit" action to have focus.
			Action edit = _form.getEditAction();
			Component focusable = null;
			// The first focusable component is kept as a fallback, but the button for the edit
			// action wins: with toolbar [Close, Edit], both focusable, Edit gets focus.
			for (Component c : _form.getToolbar().getComponents(true)) {
				if (c.canReceiveFocus(true)) {
					if (focusable == null)
						focusable = c;
					if (c instanceof ActionButton && ((ActionButton)c).getAction() == edit) {
						focusable = c;
						break;
					}
				}
			}
			if (focusable != null) {
				focusable.focus();
				return;
			}
		}
		super.setDefaultFocus();
	}

	public void onSave(FormEvent e) {
		updateTitle();
	}

	public void onCancel(FormEvent e) {
		updateTitle();
	}

	public void onDataSet(FormEvent e) {
		updateTitle();
	}

    /**
	 * Updates dialog title
	 */
	protected void updateTitle() {
		setTitle(_form.getTitle());
	}
}
