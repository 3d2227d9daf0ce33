package com.ibm.si.healthcheck.ui.results.graphs;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.pdf.graphics.DataItem;
import com.ibm.tenx.ui.chart.BarChart;
import com.ibm.tenx.ui.chart.Chart;
import com.ibm.tenx.ui.chart.PieChart;
import com.ibm.tenx.ui.chart.Series;

/**
 * This class is used to create an IBMx chart.
 *
 */
public class HealthGraph {

	/**
	 * Return a chart given the health check tool input
	 *
	 * @param h
	 * @return
	 */
	public static Chart getChart(ChartHealth h) {
		Chart chart = null;
		switch(h.getType()) {
		// A pie chart gets one series, with each data item as a labelled slice.
		case Pie:
			chart = new PieChart();
			Series series = new Series();
			for(DataItem data: h.getItems())
				series.addValue(data.getLabel(), data.getValue());
			chart.addSeries(series);
			break;
		// Every other chart type is drawn as bars: one series per data item, each holding a single
		// value under the domain axis label.
		default:
			chart = new BarChart();
			for(DataItem data: h.getItems()) {
				series = new Series(data.getLabel());
				series.addValue(h.getDomainAxisLabel(), data.getValue());
				chart.addSeries(series);
			}
			break;
		}
		// The title and value axis label are set the same way whichever chart type was built.
		chart.setTitle(h.getTitle());
		chart.setValueTitle(h.getRangeAxisLabel());
		return chart;
	}

}
