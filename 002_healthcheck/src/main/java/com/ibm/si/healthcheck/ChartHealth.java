package com.ibm.si.healthcheck;

import com.ibm.si.healthcheck.pdf.graphics.BarGraph;
import com.ibm.si.healthcheck.pdf.graphics.Chart;
import com.ibm.si.healthcheck.pdf.graphics.DataItem;
import com.ibm.si.healthcheck.pdf.graphics.IChart;
import com.ibm.si.healthcheck.pdf.graphics.PieChart;

import java.util.ArrayList;
import java.util.List;

/**
 * A health finding that is shown as a chart: its data items are drawn as a
 * pie or as bars, under the chart title. The bar categories are labelled with
 * the finding's name.
 *
 */
public class ChartHealth extends Health {

	/**
	 * Kind of chart the finding is drawn as
	 */
	public enum Type {
		Pie,
		Bar
	}

	/**
	 * Bar is the default. Every type but Pie is drawn as bars.
	 */
	private Type type = Type.Bar;
	private String title = "";
	private List<DataItem> items = new ArrayList<DataItem>();

	public ChartHealth() {
		super();
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addDataItem(DataItem item) {
		items.add(item);
	}

	public List<DataItem> getItems() {
		// This returns the live list. Items added after createChart do not reach that chart, since
		// the chart copies them in.
		return items;
	}

	public String getDomainAxisLabel() {
		// A finding with no name gets an empty label rather than null.
		return getName() == null ? "" : getName();
	}

	public String getRangeAxisLabel() {
		return "";
	}

	/**
	 * The chart of this finding's data items
	 */
	public IChart<DataItem> createChart() {
		// Any type other than Pie, null included, gives a BarGraph.
		Chart chart = (type == Type.Pie) ? new PieChart() : new BarGraph();
		chart.setTitle(getTitle());
		chart.setDomainAxisLabel(getDomainAxisLabel());
		chart.setRangeAxisLabel(getRangeAxisLabel());
		chart.addDataItems(items);
		return chart;
	}
}
