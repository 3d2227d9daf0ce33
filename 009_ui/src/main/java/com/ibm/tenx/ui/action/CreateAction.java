package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.page.Page;

/**
 * An action used to begin creation of an object
 */
public class CreateAction extends DataAction {
	/**
	 * Needs a current Page to decide whether to append an ellipsis.
	 */
	public CreateAction() {
		this(Page.currentPage().getBehaviorDefaults().shouldAppendEllipsisToActions() ? UIMessages.CREATE.ellipsis() : UIMessages.CREATE);
	}

	public CreateAction(Object text) {
		super(text);
		setPrimary(true);
		setStandard(true);
	}

	@Override
	public void onActionPerformed(ActionEvent e) {
		getTable().create();
	}

	/**
	 * Always valid.
	 */
	@Override
	public void updateValidity() {
		// Nothing to do
	}
}
