/*
 * Turns a list of health summaries into a vertical bar chart of occurrence counts, with one
 * category per sub-test and one series per severity. createChart first calls generateDataset,
 * which sums occurrences per sub-test within each severity. That call also fills seriesColors with
 * one paint for each severity that has data, in the order severe, error, warning, unknown.
 * createChart then paints the series by index from that list. The summary list is held by
 * reference and can be replaced, extended or reset before a chart is made.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.pdf.graphics.IChart;
import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class SummaryBarGraph implements IChart<HealthSummary> {
	
	private static final boolean DEBUG = false;
	/**
	 * setDataItems stores the caller's list as is, and addDataItem and addDataItems add to that
	 * same list, so the caller sees those additions.
	 */
	private List<HealthSummary> summaries;
	
	private static final String TITLE = "Occurrences by Test";
	private static final String DOMAIN_AXIS_LABEL = "Test Name";
	private static final String RANGE_AXIS_LABEL = "Number of Occurrences";
	private static final Paint SEVERE_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18;
	private static final Paint ERROR_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13;
	private static final Paint WARNING_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8;
	private static final Paint UNKNOWN_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3;
	
	/**
	 * Rebuilt by each generateDataset call; entry i is the paint for dataset series i.
	 */
	private List<Paint> seriesColors;
	
	public SummaryBarGraph() {
		this(new ArrayList<HealthSummary>());
	}
	
	public SummaryBarGraph(List<HealthSummary> items) {
		setDataItems(items);
	}

	/**
	 * Parse through the summaries and build the dataset
	 * 
	 * @return Dataset for chart
	 */	
	private DefaultCategoryDataset generateDataset() {
		Map<String, Double> testSevereOccurrences = new HashMap<String, Double>();
		Map<String, Double> testErrorOccurrences = new HashMap<String, Double>();
		Map<String, Double> testWarningOccurrences = new HashMap<String, Double>();
		Map<String, Double> testUnknownOccurrences = new HashMap<String, Double>();
		// Summaries of the same severity for one sub-test are summed, e.g. two SEVERE summaries
		// for one test with 3 and 4 occurrences give a single bar of 7.
		for (HealthSummary summary : summaries) {
			String testName = summary.getSubTest();
			switch (summary.getSeverity()) {
				case SEVERE:
					if (testSevereOccurrences.containsKey(testName)) {
						Double newNumOccurrences = testSevereOccurrences.get(testName) + summary.getNumOccurrences();
						testSevereOccurrences.put(testName, newNumOccurrences);
					} else {
						testSevereOccurrences.put(testName, Double.valueOf(summary.getNumOccurrences()));
					}
					break;
				case ERROR:
					if (testErrorOccurrences.containsKey(testName)) {
						Double newNumOccurrences = testErrorOccurrences.get(testName) + summary.getNumOccurrences();
						testErrorOccurrences.put(testName, newNumOccurrences);
					} else {
						testErrorOccurrences.put(testName, Double.valueOf(summary.getNumOccurrences()));
					}
					break;
				case WARNING:
					if (testWarningOccurrences.containsKey(testName)) {
						Double newNumOccurrences = testWarningOccurrences.get(testName) + summary.getNumOccurrences();
						testWarningOccurrences.put(testName, newNumOccurrences);
					} else {
						testWarningOccurrences.put(testName, Double.valueOf(summary.getNumOccurrences()));
					}
					break;
				// Any severity other than the three named ones counts toward the unknown series.
				default:
					if (testUnknownOccurrences.containsKey(testName)) {
						Double newNumOccurrences = testUnknownOccurrences.get(testName) + summary.getNumOccurrences();
						testUnknownOccurrences.put(testName, newNumOccurrences);
					} else {
						testUnknownOccurrences.put(testName, Double.valueOf(summary.getNumOccurrences()));
					}
					break;
			}
		}
		
		
		// Now for each Test that we have, create a series of the total occurrences of a severity rating
		Set<String> severeList = testSevereOccurrences.keySet();
		Set<String> errorList = testErrorOccurrences.keySet();
		Set<String> warningList = testWarningOccurrences.keySet();
		Set<String> unknownList = testUnknownOccurrences.keySet();
		
		// Cache the # of series and their respective colors
		seriesColors = new ArrayList<Paint>();
		// A colour is added only for a severity that will produce a series, in the same order the
		// rows are added below, so index i matches series i; e.g. with no error data, warning
		// becomes series 1 and WARNING_COLOR sits at index 1.
		if (severeList.size() > 0)
			seriesColors.add(SEVERE_COLOR);
		if (errorList.size() > 0)
			seriesColors.add(ERROR_COLOR);
		if (warningList.size() > 0)
			seriesColors.add(WARNING_COLOR);
		if (unknownList.size() > 0)
			seriesColors.add(UNKNOWN_COLOR);
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Rows are added one severity at a time, which fixes the series order; the order of
		// categories within a series follows HashMap iteration and is not sorted.
		for (String test : severeList) {
			dataset.addValue(testSevereOccurrences.get(test), Health.SEVERE, test);
		}
		for (String test : errorList) {
			dataset.addValue(testErrorOccurrences.get(test), Health.ERROR, test);
		}
		for (String test : warningList) {
			dataset.addValue(testWarningOccurrences.get(test), Health.WARNING, test);
		}
		for (String test : unknownList) {
			dataset.addValue(testUnknownOccurrences.get(test), Health.UNKNOWN, test);
		}
		
		return dataset;
	}

	@Override
	public JFreeChart createChart() {
		DefaultCategoryDataset dataset = generateDataset();
		JFreeChart chart = null;
		try {
			// The three flags turn the legend and tooltips on and URLs off.
			chart = ChartFactory.createBarChart(TITLE, DOMAIN_AXIS_LABEL, RANGE_AXIS_LABEL, dataset, PlotOrientation.VERTICAL, true, true, false);
			CategoryPlot plot = chart.getCategoryPlot();
			NumberAxis rangeAxis = ((NumberAxis)plot.getRangeAxis());
			// Integer tick units keep the occurrence axis from showing fractional counts.
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			
			BarRenderer renderer = (BarRenderer)plot.getRenderer();
			// Set the paint color for each series that we have
			int i = 0;
			// Depends on seriesColors having just been rebuilt by generateDataset for this same
			// dataset.
			for (Paint p : seriesColors) {
				renderer.setSeriesPaint(i, p);
				i++;
			}
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBaseItemLabelsVisible(true);
			
			CategoryAxis domainAxis = plot.getDomainAxis();
			// Test names are rotated upward by 60 degrees (pi/3) so long names fit under their
			// bars.
			domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI/3.0));
			
			plot.setRenderer(renderer);
		} catch (Throwable t) {
			return null;
		}
		return chart;
	}

	@Override
	public void addDataItem(HealthSummary item) {
		summaries.add(item);
	}

	@Override
	public void addDataItems(List<HealthSummary> items) {
		summaries.addAll(items);
	}

	@Override
	public void resetDataItems() {
		// Assigns a new list instead of clearing the old one, so a list the caller passed to
		// setDataItems is left unchanged.
		summaries = new ArrayList<HealthSummary>();
	}

	@Override
	public void setDataItems(List<HealthSummary> items) {
		this.summaries = items;
	}
	
}
