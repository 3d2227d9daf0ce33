/*
 * Shows a list of Health results as a HealthResultsTable in the lower pane of a top-to-bottom
 * split, with an HTML area in the upper pane.
 */
package com.ibm.si.healthcheck.ui.results.tabs;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.results.HealthResultsTable;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.tab.Tab;

import java.util.List;

/**
 * Table panel used to display a list of results
 *
 */
public class ResultsTab extends Tab {

	private static final String RESULTS = HealthCheckManager.getString("UI_RESULTS", "Results");

	List<Health> results;

	public ResultsTab(List<Health> results) {
		super(RESULTS);
		this.setStateful(true);
		this.results = results;
	}

	@Override
	protected Component createContent() {
		HealthResultsTable table = new HealthResultsTable();
		table.setReports(results);
		SplitPanel splitPanel = new SplitPanel(SplitPanel.SplitOrientation.TOP_BOTTOM,100);
		HTML info = new HTML();
		info.setInterpretNewlines(true);
		// The table is given the same HTML instance that becomes the top pane, which is what links
		// the two panes. Newlines in that HTML's text are interpreted as line breaks.
		table.setInfo(info);
		splitPanel.setTop(info);
		splitPanel.setBottom(table);
		return splitPanel;
	}

}
