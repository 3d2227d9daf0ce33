package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.window.ErrorDialog;

/**
 * An action used to cancel a form.
 */
public class CancelAction extends DataAction {

	public CancelAction() {
		super(UIMessages.CANCEL, null);
		setStandard(true);
	}

	/**
	 * Form validation errors are shown in a dialog. Any other BaseException is rethrown unchecked.
	 */
	@Override
	public void onActionPerformed(ActionEvent e) {
		try {
			getForm().cancel();
		} catch (FormException e2) {
			ErrorDialog d = new ErrorDialog(e2);
			d.setVisible(true);
		} catch (BaseException e2) {
			throw new BaseRuntimeException(e2);
		}
	}

	/**
	 * In VIEW mode the action becomes a Close action. Outside a dialog, it is valid only when the
	 * module's secondary content is, or contains, the form.
	 */
	@Override
	public void updateValidity() {
		switch (getForm().getMode()) {
		case CONFIGURATION:
			setValid(false);
			break;
		case EDIT:
			setText(UIMessages.CANCEL);
			setValid(true);
			break;
		case VIEW:
			setText(UIMessages.CLOSE);
			// Always valid for a form in a dialog
			if (getDialog() == null) {
				// Get the module hosting the form
				Module module = getForm().getModule();

				// only valid if the module's secondary content is or contains this form
				if ((module == null) || (module.getSecondaryContent() == null)
						|| ((module.getSecondaryContent() != getForm()) && !module.getSecondaryContent().contains(getForm(), true))) {
					setValid(false);
				} else {
					setValid(true);
				}
			} else {
				setValid(true);
			}
			break;
		default:
			throw new BaseRuntimeException();
		}
	}
}
