/*
 * Draws a line chart. It adds curved lines and points of size 3 to the base options, plus optional
 * vertical-axis settings. createOptions() merges the alternate title and the max and min limits
 * into one vertical-axis object.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.visualizations.corechart.AxisOptions;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

class GoogleLineChart extends AbstractGoogleChart {
    GoogleLineChart(ComponentValues values) {
        super(values);
    }

    @Override
    protected Object createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
        AbstractDataTable dataTable = createData(rows, columns);
        Options options = createOptions();
        return new com.google.gwt.visualization.client.visualizations.corechart.LineChart(dataTable, options);
    }

    @Override
    protected Options createOptions() {
        Options options = super.createOptions();
        options.setCurveType("function");
        options.setPointSize(3);
        AxisOptions vAxisOptions = null;
        try {
            // The vertical-axis options from the base class are reused so that what the base set
            // is kept. On TypeException the lookup stays null and a new object is created only if
            // some setting needs one.
            vAxisOptions = (AxisOptions) options.getObject("vAxis");
        } catch (Properties.TypeException e) {}
        String altTitle = getAltTitle();
        boolean updateVaxis = false;
        if (altTitle != null) {
            if (vAxisOptions == null) {
                vAxisOptions = AxisOptions.create();
            }
            vAxisOptions.setTitle(altTitle);
            updateVaxis = true;
        }
        // Max and min are each applied only when non-null. Each step creates the axis object on
        // demand, so any mix of title, max and min works.
        Double verticalAxisMaxValue = getVerticalAxisMaxValue();
        if (verticalAxisMaxValue != null) {
            if (vAxisOptions == null) {
                vAxisOptions = AxisOptions.create();
            }
            vAxisOptions.setMaxValue(verticalAxisMaxValue);
            updateVaxis = true;
        }
        Double verticalAxisMinValue = getVerticalAxisMinValue();
        if (verticalAxisMinValue != null) {
            if (vAxisOptions == null) {
                vAxisOptions = AxisOptions.create();
            }
            vAxisOptions.setMinValue(verticalAxisMinValue);
            updateVaxis = true;
        }
        // The axis options are written back only if something was set. This matters when the axis
        // object was newly created, and it leaves untouched options alone otherwise.
        if (updateVaxis) {
            options.setVAxisOptions(vAxisOptions);
        }
        return options;
    }
}
