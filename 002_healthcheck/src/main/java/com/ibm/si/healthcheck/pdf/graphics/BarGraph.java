package com.ibm.si.healthcheck.pdf.graphics;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Implementation of {@link Chart} that creates a bar graph that can be used
 * anywhere.
 *
 */
public class BarGraph extends Chart {

	/**
	 * Create a {@link JFreeChart Chart} using the {@link DataItem}s stored.
	 * 
	 * @return A chart representing the stored information, or {@code null} if
	 *         chart could not be created.
	 */
	@Override
	public JFreeChart createChart() {
		if (getItems() == null) {
			// No information to actually graph; return null
			return null;
		}

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		for (DataItem item : getItems()) {
			// Every item shares the one empty-string row key, so each label becomes its own
			// column, and a repeated label overwrites the earlier value rather than adding a
			// second bar.
			dataset.addValue(item.getValue(), "", item.getLabel());
		}

		try {
			// The three flags turn off the legend and turn on tooltips and URLs; one series makes
			// a legend redundant.
			JFreeChart chart = ChartFactory.createBarChart(
					getTitle(),
					getDomainAxisLabel(),
					getRangeAxisLabel(),
					dataset,
					PlotOrientation.VERTICAL,
					false,
					true,
					true);
			CategoryPlot plot = chart.getCategoryPlot();
			// The renderer is swapped in after creation so each column gets its own color instead
			// of one color for the whole series.
			CategoryItemRenderer renderer = new BarGraphRenderer();
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			// Value labels are drawn on top of every bar.
			renderer.setBaseItemLabelsVisible(true);
			plot.setRenderer(renderer);
			return chart;
		} catch (Throwable t) {
			// In case the chart cannot be created, return null
			return null;
		}
	}

}
