/*
 * Draws a two-slice pie of used versus free disk space from two integer fields that are set before
 * createChart is called.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.pdf.graphics.PieChart;
import com.ibm.si.healthcheck.pdf.graphics.PieItem;

import org.jfree.chart.JFreeChart;

public class DiskUsagePieChart extends PieChart {

	private final static String PIE_CHART_TITLE = "Disk Usage";
	private final static String USED_STRING = "Used";
	private final static String UNUSED_STRING = "Free";
	private int used, unused;

	public void setUsed(int used) {
		this.used = used;
	}

	public void setUnused(int unused) {
		this.unused = unused;
	}

	@Override
	public JFreeChart createChart() {
		setTitle(PIE_CHART_TITLE);
		// Clearing first keeps repeated createChart calls from piling up extra slices; fields
		// never set stay 0 and give zero-sized slices.
		resetDataItems();
		addDataItem(new PieItem(USED_STRING, used));
		addDataItem(new PieItem(UNUSED_STRING, unused));
		return super.createChart();
	}

}
