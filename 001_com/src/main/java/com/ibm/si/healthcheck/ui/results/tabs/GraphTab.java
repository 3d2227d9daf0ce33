/*
 * Lays out one chart per ChartHealth in a grid, converting each with HealthGraph.getChart when the
 * tab content is built.
 */
package com.ibm.si.healthcheck.ui.results.tabs;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.results.graphs.HealthGraph;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.tab.Tab;

import java.util.List;

/**
 * Tab-panel for a group of IBMx charts
 *
 */
public class GraphTab extends Tab {

	private final static String GRAPHS = HealthCheckManager.getString("UI_GRAPHS", "Graphs");

	List<ChartHealth> charts;

	public GraphTab(List<ChartHealth> charts) {
		super(GRAPHS);
		this.setStateful(true);
		this.charts = charts;
	}

	@Override
	protected Component createContent() {
		// The column count is the ceiling of the square root of the chart count, which keeps the
		// grid near square: 5 charts give ceil(2.24) = 3 columns.
		int columns = (int)Math.ceil(Math.sqrt(charts.size()));
		Grid grid = new Grid(columns);
		for(ChartHealth h: charts) {
			grid.add(HealthGraph.getChart(h));
		}
		return grid;
	}

}
