/*
 * Draws a gauge from the chart data. set() records the scale and the green, yellow and red band
 * limits, and createChart() turns them into gauge options. The width and height come from the base
 * chart.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.visualizations.Gauge;
import com.google.gwt.visualization.client.visualizations.Visualization;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class GoogleGauge extends AbstractGoogleChart {
    /**
     * The eight limits stay 0 until set. A value set without an integer in it becomes -1, the
     * fallback passed to getInt.
     */
    private int _min;
    private int _max;
    private int _greenFrom;
    private int _greenTo;
    private int _yellowFrom;
    private int _yellowTo;
    private int _redFrom;
    private int _redTo;

    GoogleGauge(ComponentValues values) {
        super(values);
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.GAUGE_GREEN_FROM) {
            _greenFrom = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_GREEN_TO) {
            _greenTo = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_MAX) {
            _max = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_MIN) {
            _min = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_RED_FROM) {
            _redFrom = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_RED_TO) {
            _redTo = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_YELLOW_FROM) {
            _yellowFrom = ValueUtil.getInt(value, -1);
        }
        else if (property == Property.GAUGE_YELLOW_TO) {
            _yellowTo = ValueUtil.getInt(value, -1);
        }
        else {
            super.set(property, value);
        }
    }

    @Override
    protected Visualization<?> createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
        AbstractDataTable dataTable = createData(rows, columns);
        Gauge.Options options = Gauge.Options.create();
        options.setWidth(getWidth());
        options.setHeight(getHeight());
        options.setGaugeRange(_min, _max);
        // A band is drawn only if its two ends differ. A band never set (0 to 0), or set to -1 at
        // both ends, is left off the gauge.
        if (_greenFrom != _greenTo) {
            options.setGreenRange(_greenFrom, _greenTo);
        }
        if (_yellowFrom != _yellowTo) {
            options.setYellowRange(_yellowFrom, _yellowTo);
        }
        if (_redFrom != _redTo) {
            options.setRedRange(_redFrom, _redTo);
        }
        return new Gauge(dataTable, options);
    }
}
