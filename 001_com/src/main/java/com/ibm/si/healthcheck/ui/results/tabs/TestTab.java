/*
 * Builds one test's tab: a tab panel holding a summary tab, a results tab, a graph tab and a
 * tool-error tab, each added only when its list is non-null and non-empty. Above the panel sits a
 * toolbar whose download button is wired to the controller. The constructor routes results through
 * setResults, which also collects ChartHealth items for the graph tab. Summaries and tool errors
 * are stored as given.
 */
package com.ibm.si.healthcheck.ui.results.tabs;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.util.DownloadActionListener;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * TestTab, composed of one or more tabs of the lower level (summary, results,
 * graphs, tool errors) panels and a toolbar to download the report.
 *
 */
public class TestTab extends Tab {

	private final static String SUBTEST = HealthCheckManager.getString("UI_SUMMARY_SUBTEST", "Subtest"); //$NON-NLS-1$
	private static final String TOOLERRORS = HealthCheckManager.getString("UI_RESULTS_TOOL_ERRORS", "Tool Errors"); //$NON-NLS-1$
	private static final String DOWNLOAD_REPORT = HealthCheckManager.getString("UI_DOWNLOAD_REPORT", "Download Report");

	List<HealthSummary> summaries;

	List<Health> results;

	List<Health> toolErrors;

	List<ChartHealth> charts;

	HealthCheckController controller;

	public TestTab(String tabName, List<HealthSummary> summaries, List<Health> results,
			List<Health> toolErrors, HealthCheckController controller) {
		super(tabName);
		this.setStateful(true);
		// The lists must exist before setResults runs, because it appends into results and charts.
		// The summaries and tool-error lists made here are replaced right after by the passed
		// references.
		this.summaries = new ArrayList<HealthSummary>();
		this.results = new ArrayList<Health>();
		this.toolErrors = new ArrayList<Health>();
		this.charts = new ArrayList<ChartHealth>();
		setSummaries(summaries);
		setResults(results);
		this.toolErrors = toolErrors;
		this.controller = controller;
	}

	@Override
	protected Component createContent() {
		TabPanel tabPanel = new TabPanel();
		if(summaries != null && summaries.size() > 0)
			tabPanel.add(new SummaryTab(summaries, SUBTEST));
		if(results != null && results.size() > 0)
			tabPanel.add(new ResultsTab(results));
		if(charts != null && charts.size() > 0)
			tabPanel.add(new GraphTab(charts));
		if(toolErrors != null && toolErrors.size() > 0)
		{
			// Tool errors reuse ResultsTab and are renamed through setTitle after construction.
			Tab tab = new ResultsTab(toolErrors);
			tab.setTitle(TOOLERRORS);
			tabPanel.add(tab);

		}

		DockPanel dockPanel = new DockPanel();
		dockPanel.setCenter(tabPanel);
		Toolbar toolbar = new Toolbar(Toolbar.ToolbarStyle.PLAIN);
		Button download = new Button(DOWNLOAD_REPORT);
		toolbar.addLeft(download);
		download.addActionListener(new DownloadActionListener(controller));
		dockPanel.setNorth(toolbar, 30);
		return dockPanel;
	}

	/**
	 * Unlike setResults, this replaces the list reference, and a null here means no summary tab is
	 * shown.
	 */
	public void setSummaries(List<HealthSummary> summaries) {
		this.summaries = summaries;
	}

	/**
	 * This appends rather than replaces, so a second call adds to the existing results, and a
	 * ChartHealth lands in both results and charts. A null list is ignored.
	 */
	public void setResults(List<Health> results) {
		if(results != null)
		{
			for(Health h: results)
			{
				if(h instanceof ChartHealth)
				{
					charts.add((ChartHealth) h);
				}
				this.results.add(h);
			}
		}
	}

	public void setToolErrors(List<Health> errors) {
		this.toolErrors = errors;
	}

	public void setController(HealthCheckController controller) {
		this.controller = controller;
	}

}
