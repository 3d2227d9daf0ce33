/*
 * Draws a combo chart whose series are drawn as bars by default. Individual columns can supply
 * their own series settings. set() records stacking, and createOptions() builds the options from
 * scratch. createChart() then applies each column's series settings by position before building
 * the chart.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.LegendPosition;
import com.google.gwt.visualization.client.visualizations.Visualization;
import com.google.gwt.visualization.client.visualizations.corechart.AxisOptions;
import com.google.gwt.visualization.client.visualizations.corechart.ComboChart;
import com.google.gwt.visualization.client.visualizations.corechart.Series;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class GoogleComboChart extends AbstractGoogleChart {
    private boolean _stacked;

    GoogleComboChart(ComponentValues values) {
        super(values);
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.STACKED) {
            _stacked = ValueUtil.getBoolean(value);
        }
        else {
            super.set(property, value);
        }
    }

    @Override
    protected Visualization<?> createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
        AbstractDataTable dataTable = createData(rows, columns);
        ComboChart.Options options = createOptions();
        // With two or fewer columns there is one category column and at most one series, so a
        // legend adds nothing.
        if (columns.size() <= 2) {
            options.setLegend(LegendPosition.NONE);
        }
        int seriesIndex = 0;
        int numColumns = columns.size();
        // Column 0 is the category, so column i maps to series i-1. The index advances even when a
        // column has no series, which keeps later columns aligned. For columns [cat, a without
        // series, b with a line series], b's series is set at index 1.
        for (int i = 1; i < numColumns; i++) {
            ChartColumnComponent column = columns.get(i);
            Series columnSeries = (Series) column.getSeries();
            if (columnSeries != null) {
                options.setSeries(seriesIndex, (Series) column.getSeries());
            }
            seriesIndex++;
        }
        return new ComboChart(dataTable, options);
    }

    @Override
    protected ComboChart.Options createOptions() {
        ComboChart.Options options = ComboChart.Options.create();
        options.setIsStacked(_stacked);
        // "function" smooths any series that draws as a line. Bars are unaffected.
        options.setCurveType("function");
        options.setSeriesType(Series.Type.BARS);
        String altTitle = getAltTitle();
        if (altTitle != null) {
            AxisOptions vaxisOptions = AxisOptions.create();
            vaxisOptions.setTitle(altTitle);
            options.setVAxisOptions(vaxisOptions);
        }
        // Applied last so that additional options can override the defaults set above.
        setAdditionalOptions(options);
        return options;
    }
}
