/*
 * Workbench module whose content is a vertical panel with spacing 10 holding a north-anchored
 * message above a TableTable built on the workbench's metadata repository, from which a listed
 * table can be opened for editing.
 */
package com.ibm.tenx.workbench.table;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class TableDesignerSubmodule extends Module {

	public TableDesignerSubmodule() {
		super(WorkbenchMessages.TABLE_DESIGNER);
	}

	@Override
	protected Component createContent() {
		VerticalPanel panel = new VerticalPanel(10);

		panel.add(new ErrorMessage("WYSIWYG table designer is under construction."), CellLayoutData.north());
		panel.add(new TableTable(Workbench.getMetadataRepository()));
		return panel;
	}

}
