/*
 * Totals HealthSummary occurrence counts per severity and draws them as a four-bar vertical chart.
 * The caller's list is held by reference: the constructor and setDataItems store it directly, the
 * add methods append to it, and resetDataItems swaps in a new empty list. createChart walks the
 * list into a SeverityCounts, builds a single-series dataset with one column per severity, and
 * passes the counts to SeverityBarGraphRenderer for coloring.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.pdf.graphics.IChart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Bar graph that represents the occurrence counts for each severity level.
 * 
 *
 */
public class SeverityBarGraph implements IChart<HealthSummary> {

	private final static boolean DEBUG = false;
	private final static String TITLE = "Occurrences by Severity";
	private final static String DOMAIN_AXIS_LABEL = "Severity";
	private final static String RANGE_AXIS_LABEL = "Number of Occurrences";

	private List<HealthSummary> items;

	public SeverityBarGraph(List<HealthSummary> items) {
		setDataItems(items);
	}

	/**
	 * Add the provided severity information to the profile.
	 * 
	 * @param item
	 *            - severity profile to append to the graph
	 */
	@Override
	public void addDataItem(HealthSummary item) {
		this.items.add(item);
	}

	@Override
	public void addDataItems(List<HealthSummary> items) {
		this.items.addAll(items);
	}

	@Override
	public JFreeChart createChart() {
		SeverityCounts counts = new SeverityCounts();

		// Handle potential "null" issue
		if (getDataItems() == null) {
			return null;
		}

		for (HealthSummary summary : getDataItems()) {
			if (summary == null) {
				continue;
			}

			int num = summary.getNumOccurrences();
			// Any severity other than WARNING, ERROR or SEVERE falls into the unknown bucket, so
			// each non-null summary lands in exactly one count.
			switch (summary.getSeverity()) {
			case WARNING:
				counts.addWarnings(num);
				break;
			case ERROR:
				counts.addErrors(num);
				break;
			case SEVERE:
				counts.addSeveres(num);
				break;
			case UNKNOWN:
			default:
				counts.addUnknowns(num);
				break;
			}
		}

		DefaultCategoryDataset dataset = generateDataset(counts);

		try {
			JFreeChart chart = ChartFactory.createBarChart(
					TITLE,
					DOMAIN_AXIS_LABEL,
					RANGE_AXIS_LABEL,
					dataset,
					PlotOrientation.VERTICAL,
					false,
					true,
					true);
			CategoryPlot plot = chart.getCategoryPlot();
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			// Occurrence counts are whole numbers, so integer tick units keep the axis from
			// showing fractional steps.
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			CategoryItemRenderer renderer = new SeverityBarGraphRenderer(
					counts);
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBaseItemLabelsVisible(true);
			plot.setRenderer(renderer);
			return chart;
		} catch (Throwable t) {
			// In case the chart cannot be created, return null
			return null;
		}
	}

	/**
	 * Columns are added in the order unknown, warning, error, severe, giving indices 0 to 3;
	 * SeverityBarGraphRenderer picks colors by comparing the column index with each Severity
	 * level, so reordering these calls changes which color each bar gets.
	 */
	private DefaultCategoryDataset generateDataset(SeverityCounts counts) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		dataset.addValue(
				counts.getUnknowns(),
				"",
				Health.UNKNOWN);
		dataset.addValue(
				counts.getWarnings(),
				"",
				Health.WARNING);
		dataset.addValue(
				counts.getErrors(),
				"",
				Health.ERROR);
		dataset.addValue(
				counts.getSeveres(),
				"",
				Health.SEVERE);
		return dataset;
	}

	@Override
	public void resetDataItems() {
		this.items = new ArrayList<HealthSummary>();
	}

	@Override
	public void setDataItems(List<HealthSummary> items) {
		this.items = items;
	}

	public List<HealthSummary> getDataItems() {
		return items;
	}

}
