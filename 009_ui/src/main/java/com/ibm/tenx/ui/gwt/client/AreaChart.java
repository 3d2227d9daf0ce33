/*
 * Builds an area chart by reusing the line chart's series for each column and setting each series'
 * `area` flag to true.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

class AreaChart extends LineChart {
	AreaChart(ComponentValues values) {
		super(values);
	}
	
    protected JavaScriptObject createSeries(List<ComponentValues> rows, ChartColumnComponent categoryCol, ChartColumnComponent col) {
		JavaScriptObject series = super.createSeries(rows, categoryCol, col);
        setBoolean(series, "area", true);
        return series;
    }
}
