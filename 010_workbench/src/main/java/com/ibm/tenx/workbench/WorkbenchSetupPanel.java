/*
 * Panel that shows a SystemPropertiesPanel beside the logo, with one button that saves it. In init
 * mode it adds a tall banner and labels the button Continue; after a successful save it asks the
 * enclosing Workbench page to reinitialize. Otherwise it confirms the save in a dialog.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.TopBanner;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.property.SystemPropertiesPanel;

public class WorkbenchSetupPanel extends VerticalPanel {
	
		private boolean _forInit;
		private SystemPropertiesPanel _panel;
		
		public WorkbenchSetupPanel(boolean forInit) {
			_forInit = forInit;
			setFullWidth();
			// Counts the rows added before the centered panel: the spacer, plus the banner in init
			// mode, so the panel goes in row 1 or 2.
			int row = 1;
			if (forInit) {
				TopBanner header = new TopBanner(WorkbenchMessages.TENX_DEVELOPER_WORKBENCH, TopBanner.Style.TALL);
				add(header);
				row++;
			}
			add(new Spacer(0, 100));
			HorizontalPanel panel = new HorizontalPanel();
			panel.setWidth(600);
			FlowPanel logo = new FlowPanel();
			logo.setStyle(Style.TENX_LOGO);
			logo.setMarginRight(20);
			panel.add(logo);
			VerticalPanel panel2 = new VerticalPanel();
			_panel = new SystemPropertiesPanel();
			panel2.add(_panel);

			Message label = UIMessages.SAVE;
			if (forInit) {
				label = AppMessages.CONTINUE;
			}

			Button save = new Button(label);
			save.addActionListener(new ActionListener() {
				@Override
				public void onActionPerformed(ActionEvent e) {
					doSave();
				}
			});
			panel2.add(save);
			panel.add(panel2);
			add(panel, new CellLayoutData(row, 0, HorizontalAlignment.CENTER, VerticalAlignment.TOP));			
		}
		
		private void doSave() {
			try {
				// On a BaseException the error is shown and the method returns, so no reinit or
				// confirmation follows a failed save.
				_panel.save();
			} catch (BaseException e) {
				new ErrorDialog(e).setVisible(true);
				return;
			}
			// The cast requires that, in init mode, this panel sits on a Workbench page.
			if (_forInit) {
				((Workbench) getPage()).reinit();
			} else {
				new MessageDialog(UIMessages.DONE, UIMessages.CHANGES_SAVED).setVisible(true);
			}
		}
	}
