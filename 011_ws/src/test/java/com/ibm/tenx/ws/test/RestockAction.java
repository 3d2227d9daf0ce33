package com.ibm.tenx.ws.test;

import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.ws.test.model.Widget;

/**
 * The test entity's action, written like the user management app's actions: after the
 * confirmation, the selected widgets' quantity is raised by 10.
 */
public class RestockAction extends ActionInitiator<Widget> {

	@Override
	public void onActionPerformed(ActionEvent e) {
		// The restock runs only in the close listener below, so nothing changes until the dialog
		// closes without being cancelled.
		ConfirmationDialog dialog = new ConfirmationDialog(UIMessages.ARE_YOU_SURE, UIMessages.ARE_YOU_SURE);
		dialog.addListener(new WindowListener() {
			@Override
			public void windowClosed(WindowEvent e) {
				if (!e.isCancelled()) {
					for (Widget widget : getSelectedEntities()) {
						// A null quantity counts as 0, so it becomes 10.
						widget.setQuantity((widget.getQuantity() == null ? 0 : widget.getQuantity()) + 10);
					}
					// One commit after all selected widgets are raised.
					PersistenceSession.currentSession().commit();
				}
			}
		});
		dialog.setVisible(true);
	}
}
