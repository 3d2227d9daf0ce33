/*
 * Module titled "Change History". Its content is a new ChangeHistoryTable, built on each call to
 * createContent.
 */
package com.ibm.tenx.app.changehistory;

import com.ibm.tenx.app.changehistory.ui.changehistory.ChangeHistoryTable;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

public class ChangeHistoryModule extends Module
{
	public ChangeHistoryModule()
	{
		super("Change History");
	}

	@Override
	protected Component createContent()
	{
		return new ChangeHistoryTable();
	}
}
