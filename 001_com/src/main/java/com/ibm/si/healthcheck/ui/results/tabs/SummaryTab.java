/*
 * Builds a summary view from a list of HealthSummary records: a bold total of all occurrence
 * counts, a HealthSummaryTable of the records, and two bar charts side by side. The first chart
 * sums occurrences per sub test and the second sums them per severity. Each chart reads the
 * running count for a category from its series and writes back the sum. Bar colors come from
 * getColor, which maps a summary's severity to a fixed color.
 */
package com.ibm.si.healthcheck.ui.results.tabs;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.ui.summary.HealthSummaryTable;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.chart.BarChart;
import com.ibm.tenx.ui.chart.Category;
import com.ibm.tenx.ui.chart.Series;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.tab.Tab;

import java.util.List;

/**
 * Summary display tab panel to display a list of summary objects in the form of
 * a HTML Table of the number of occurence and a graphical chart to display the
 * number of occurence of each sub test as well as the number of occurence of
 * each severity.
 *
 */
public class SummaryTab extends Tab {

	private static final long serialVersionUID = -939502975298489425L;

	private final static String OCCURRENCES = HealthCheckManager.getString("UI_SUMMARY_OCCURENCES", "# of Occurrences"); //$NON-NLS-1$
	private final static String SUMMARY = HealthCheckManager.getString("UI_SUMMARY", "Summary"); //$NON-NLS-1$
	private final static String SUMMARY_SUBTEST = HealthCheckManager.getString("UI_SUMMARY_SUBTEST", "Summary of Tests");
	private final static String SUMMARY_SEVERITY = HealthCheckManager.getString("UI_SUMMARY_SEVERITY", "Summary of Severities");
	private final static String SUMMARY_TOTAL = HealthCheckManager.getString("UI_SUMMARY_TOTAL", "<b>Total Issues:</b>");
	/**
	 * Severity colors used by getColor: SEVERE is red, ERROR is yellow, WARNING is green, and any
	 * other severity is blue.
	 */
	private final static Color SEVERE_COLOR = Color.RED;
	private final static Color ERROR_COLOR = Color.YELLOW;
	private final static Color WARNING_COLOR = Color.GREEN;
	private final static Color UNKNOWN_COLOR = Color.BLUE;

	List<HealthSummary> summaries;

	String xLabel;

	public SummaryTab(List<HealthSummary> summaries, String xLabel) {
		super(SUMMARY);
		this.setStateful(true);
		this.summaries = summaries;
		this.xLabel = xLabel;
	}

	@Override
	protected Component createContent() {
		VerticalPanel verticalPanel = new VerticalPanel();
		// The total is the plain int sum of every summary's count, so an empty list shows a total
		// of 0.
		int total = 0;
		for(HealthSummary summary: summaries) {
			total += summary.getNumOccurrences();
		}
		verticalPanel.add(new HTML(SUMMARY_TOTAL + total));
		HealthSummaryTable table = new HealthSummaryTable();
		table.setSummaries(summaries);
		verticalPanel.add(table);
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		BarChart chart = new BarChart();
		chart.setTitle(SUMMARY_SUBTEST);
		chart.setValueTitle(OCCURRENCES);
		// Only one series is added to this chart, and its legend is hidden.
		chart.setLegendVisible(false);
		Series series = new Series(OCCURRENCES);
		for(HealthSummary summary: summaries)
		{

			// A sub test already present is written again with its previous count plus this one.
			// For example, sub test A with 3 and then 2 occurrences is stored as 3, then as 5.
			// Each write passes the color of the summary being added.
			Number subtestCount = series.getValue(new Category(summary.getSubTest()));
			if(subtestCount == null)
			{
				series.addValue(new Category(summary.getSubTest()),
						summary.getNumOccurrences(), getColor(summary));
			}
			else
			{
				series.addValue(new Category(summary.getSubTest()),
						subtestCount.intValue() + summary.getNumOccurrences(), getColor(summary));

			}
		}
		chart.addSeries(series);
		chart.setWidth(600);
		chart.setHeight(500);
		horizontalPanel.add(chart);
		chart = new BarChart();
		// A fresh series is needed here, because reusing the first one would mix sub test
		// categories into the severity chart.
		series = new Series(OCCURRENCES);
		for(HealthSummary summary: summaries)
		{

			// This is the same accumulation, keyed by severity. All summaries of one severity
			// collapse into one bar, and its color is always that severity's color.
			Number severityCount = series.getValue(new Category(summary.getSeverity()));
			if(severityCount == null)
			{
				series.addValue(new Category(summary.getSeverity()),
						summary.getNumOccurrences(), getColor(summary));
			}
			else
			{
				series.addValue(new Category(summary.getSeverity()),
						severityCount.intValue() + summary.getNumOccurrences(), getColor(summary));

			}
		}
		chart.addSeries(series);
		chart.setTitle(SUMMARY_SEVERITY);
		chart.setValueTitle(OCCURRENCES);
		chart.setLegendVisible(false);
		chart.setWidth(600);
		chart.setHeight(500);
		horizontalPanel.add(chart);
		verticalPanel.add(horizontalPanel);
		// Both panels are stretched to full width and height after the charts are added, while
		// each chart keeps its fixed 600 by 500 size.
		verticalPanel.setFullHeight();
		verticalPanel.setFullWidth();
		horizontalPanel.setFullWidth();
		horizontalPanel.setFullHeight();
		return verticalPanel;
	}

	private Color getColor(HealthSummary summary) {
		Color retColor;
		switch(summary.getSeverity()) {
		case SEVERE:
			retColor = SEVERE_COLOR;
			break;
		case ERROR:
			retColor = ERROR_COLOR;
			break;
		case WARNING:
			retColor = WARNING_COLOR;
			break;
		default:
			retColor = UNKNOWN_COLOR;
			break;
		}
		return retColor;
	}

}
