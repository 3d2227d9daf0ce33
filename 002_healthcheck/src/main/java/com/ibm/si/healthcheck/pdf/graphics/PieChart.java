package com.ibm.si.healthcheck.pdf.graphics;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Generified implementation of {@link Chart} that creates a pie chart that can
 * be used anywhere.
 * 
 *
 */
public class PieChart extends Chart {

	private static final Paint[] colors = new Paint[] {
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_1,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_5,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_2,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_4,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_6,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_10,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_7,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_9,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_11,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_15,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_12,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_14,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_16,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_20,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_17,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_19
	};

	/**
	 * Create a {@link JFreeChart Chart} using a {@link PieItem PieItem}.
	 * 
	 * @return A chart representing the stored information, or {@code null} if
	 *         chart could not be created
	 */
	@Override
	public JFreeChart createChart() {
		// Get the stored data
		DefaultPieDataset dataset = new DefaultPieDataset();
		// This loop has no null check, unlike the bar graph, so a null item list throws before the
		// try block and is not turned into a null return.
		for (DataItem item : getItems()) {
			// The label is the pie key, so a repeated label replaces the earlier slice instead of
			// adding a new one.
			dataset.setValue(item.getLabel(), item.getValue());
		}

		// Create a Pie Chart with the given title and stored data
		try {
			// The flags show the legend and tooltips and leave URLs off.
			JFreeChart pieChart = ChartFactory.createPieChart(
					getTitle(),
					dataset,
					true,
					true,
					false);

			PiePlot plot = (PiePlot) pieChart.getPlot();
			
			// Section indices follow insertion order, so slice i gets colors[i % 20] and matches
			// the ith item added.
			for (int i = 0; i < getItems().size(); ++i) {
				plot.setSectionPaint(i, colors[i % colors.length]);
			}
			
			plot.setBackgroundPaint(Color.WHITE);
			plot.setLabelBackgroundPaint(Color.WHITE);
			plot.setShadowPaint(Color.WHITE);
			// Any section not given a paint above falls back to white.
			plot.setBaseSectionPaint(Color.WHITE);

			return pieChart;
		} catch (Throwable t) {
			// In case the chart cannot be created, return null
			return null;
		}
	}
}
