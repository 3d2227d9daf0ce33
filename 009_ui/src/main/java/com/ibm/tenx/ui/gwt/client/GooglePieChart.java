/*
 * Draws a pie chart. Unlike the other charts, it builds its own pie options instead of starting
 * from the base options. Its options set the size, 3D mode, title and a chart area derived from
 * the legend and axis widths. createChart() then adds per-slice colors taken from each row.
 * setAdditionalOption() intercepts "pieHole" and passes any other additional option to the base
 * class.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.ChartArea;
import com.google.gwt.visualization.client.visualizations.Visualization;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class GooglePieChart extends AbstractGoogleChart {
    GooglePieChart(ComponentValues values) {
        super(values);
    }

    @Override
    protected Visualization<?> createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
        AbstractDataTable dataTable = createData(rows, columns);
        Options options = createOptions();
        formatSeries(options, rows);
        return new com.google.gwt.visualization.client.visualizations.corechart.PieChart(dataTable, options);
    }

    protected void formatSeries(Options options, List<ComponentValues> rows) {
        int numRows = rows.size();
        // The slices array has one entry per row, in the same order as the rows. Every row gets an
        // options object, colored or not, so slice i always matches row i. For three rows where
        // only the second has a color, slices is [{}, {color}, {}].
        JsArray<Options> slices = (JsArray) JavaScriptObject.createObject().cast();
        slices.setLength(numRows);
        for (int row = 0; row < numRows; row++) {
            ComponentValues rowValues = rows.get(row);
            Options sliceOptions = Options.create();
            String color = rowValues.getString("color");
            if (color != null) {
                sliceOptions.set("color", color);
            }
            slices.set(row, sliceOptions);
        }
        options.set("slices", slices);
    }

    @Override
    protected Options createOptions() {
        com.google.gwt.visualization.client.visualizations.corechart.PieChart.PieOptions options = com.google.gwt.visualization.client.visualizations.corechart.PieChart.PieOptions.create();
        options.setWidth(getWidth());
        options.setHeight(getHeight());
        options.set3D(is3D());
        if (getTitle() != null) {
            options.setTitle(getTitle());
        }
        // The chart area is set only when both widths are known, because -1 means not set. For
        // width 400, legend 100 and axis 50, the area starts at 50 and is 250 wide.
        if (getLegendWidth() != -1 && getValueAxisWidth() != -1) {
            ChartArea chartArea = ChartArea.create();
            chartArea.setLeft(getValueAxisWidth());
            chartArea.setWidth(getWidth() - getLegendWidth() - getValueAxisWidth());
            options.setChartArea(chartArea);
        }
        setAdditionalOptions(options);
        return options;
    }

    @Override
    protected void setAdditionalOption(Options options, String name, Value value) {
        // The option name is matched case-insensitively. The value is read as a double and written
        // straight onto the options as the pieHole property by the native method below.
        if (name.equalsIgnoreCase("pieHole")) {
            setHole((com.google.gwt.visualization.client.visualizations.corechart.PieChart.PieOptions) options,
                    ValueUtil.getDouble(value));
        }
        else {
            super.setAdditionalOption(options, name, value);
        }
    }

    private final native void setHole(com.google.gwt.visualization.client.visualizations.corechart.PieChart.PieOptions options,
            double hole) /*-{
        options.pieHole = hole;
    }-*/;
}
