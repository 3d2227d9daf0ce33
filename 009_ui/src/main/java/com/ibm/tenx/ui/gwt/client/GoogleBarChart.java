/*
 * Draws a bar or column chart from server rows. The chart is horizontal bars unless the
 * orientation is "vertical", in which case it is a column chart. set() records orientation and
 * stacking, and hands every other property to the base chart. tryProcessResponse() can first
 * reshape the response so that each row becomes its own colored series. When it does, it stores
 * one color per row in _colors, which createChart() reads later. So a response must be processed
 * before the chart is built from it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.LegendPosition;
import com.google.gwt.visualization.client.visualizations.Visualization;
import com.google.gwt.visualization.client.visualizations.corechart.AxisOptions;
import com.google.gwt.visualization.client.visualizations.corechart.ColumnChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class GoogleBarChart extends AbstractGoogleChart {
    /**
     * Compared case-insensitively with "vertical" to pick the chart type and the axis that gets
     * the alternate title. Any other value means horizontal bars.
     */
    private String _orientation;
    private boolean _stacked;
    /**
     * Holds one color per row when the last response carried per-row colors, and null otherwise.
     * It is reset on every response.
     */
    private String[] _colors;

    GoogleBarChart(ComponentValues values) {
        super(values);
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.ORIENTATION) {
            _orientation = ValueUtil.getString(value);
        }
        else if (property == Property.STACKED) {
            _stacked = ValueUtil.getBoolean(value);
        }
        else {
            super.set(property, value);
        }
    }

    @Override
    protected void tryProcessResponse(Data data) {
        ArrayList<ComponentValues> rows = data.getRows();
        // Cleared first so that a response without colors also clears colors left over from the
        // previous response.
        _colors = null;
        // Rows are reshaped only when there are exactly two original columns, a category and a
        // value, and the first row has a "_color" entry. Later rows are not checked before the
        // reshape.
        if (!rows.isEmpty() && getOrigColumns() != null && getOrigColumns().size() == 2) {
            String color = rows.get(0).getString("_color");
            if (color != null) {
                // rows carry their own colors: turn each row into its own series
                GoogleChartColumnComponent catCol = (GoogleChartColumnComponent) getOrigColumns().get(0);
                String catColName = catCol.getName();
                AbstractDataTable.ColumnType colType = ((GoogleChartColumnComponent) getOrigColumns().get(1)).getColumnType();
                String valColName = ((ChartColumnComponent) getOrigColumns().get(1)).getName();
                // The live column list is rebuilt in place: the category column first, then one
                // pseudo column per row.
                List<ChartColumnComponent> columns = getColumns();
                columns.clear();
                columns.add(catCol);
                String type = null;
                // Maps the value column's chart type to a Java class name for each pseudo column's
                // TYPE. STRING and any unmatched type map to String.
                switch (colType) {
                case BOOLEAN:
                    type = Boolean.class.getName();
                    break;
                case DATE:
                    type = Date.class.getName();
                    break;
                case NUMBER:
                    type = Double.class.getName();
                    break;
                case STRING:
                default:
                    type = String.class.getName();
                    break;
                }
                ArrayList<ComponentValues> newRows = new ArrayList<ComponentValues>();
                int index = 0;
                _colors = new String[rows.size()];
                // For rows A {cat "x", val 5, _color red} and B {cat "y", val 3, no color}, the
                // columns become [cat, A, B]. The new rows become {cat:x, A:5} and {cat:y, B:3},
                // and _colors becomes [red, #999999]. Each bar then has a value only in its own
                // series.
                for (ComponentValues row : rows) {
                    ComponentValues columnValues = new ComponentValues(null, ComponentType.NVC);
                    columnValues.set(Property.KEY, row.getId());
                    columnValues.set(Property.TEXT, row.getId());
                    columnValues.set(Property.NAME, row.getId());
                    columnValues.set(Property.TYPE, type);
                    // The pseudo column's key, text and name are all the row id, so the row's
                    // value is stored under that id.
                    ChartColumnComponent pseudoCol = createColumn(columnValues);
                    columns.add(pseudoCol);
                    ComponentValues newRow = new ComponentValues(row.getId(), row.getType());
                    newRow.set(catColName, row.getValue(catColName));
                    // should align to row.getId
                    newRow.set(row.getId(), row.getValue(valColName));
                    newRows.add(newRow);
                    _colors[index] = row.getString("_color");
                    // Rows without their own color get a fixed gray, so _colors keeps one entry
                    // per row.
                    if (_colors[index] == null) _colors[index] = "#999999";
                    index++;
                }
                // The reshaped rows replace the response data, and its server updates are carried
                // over unchanged.
                data = Data.createData(newRows, data.getServerUpdates());
            }
        }
        super.tryProcessResponse(data);
    }

    @Override
    protected Visualization<?> createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
        AbstractDataTable dataTable = createData(rows, columns);
        Options options = createOptions();
        int numColumns = columns.size();
        // The legend is hidden when there is at most one column, because there is nothing to tell
        // apart. It is also hidden with per-row colors, where each series is a single row and the
        // category axis already labels it.
        if (numColumns <= 1 || _colors != null) {
            options.setLegend(LegendPosition.NONE);
        }
        if (_colors != null) {
            // Stacking draws every series at a category as one bar. With per-row series only one
            // of them has a value, so each row shows as a single bar instead of one slot among
            // many.
            options.setIsStacked(true);
            options.setColors(_colors);
        }
        if (_orientation.equalsIgnoreCase("vertical")) {
            return new ColumnChart(dataTable, options);
        }
        return new com.google.gwt.visualization.client.visualizations.corechart.BarChart(dataTable, options);
    }

    @Override
    protected Options createOptions() {
        Options options = super.createOptions();
        options.setIsStacked(_stacked);
        String altTitle = getAltTitle();
        if (altTitle != null) {
            // The title goes on the value axis. That axis is vertical for a column chart and
            // horizontal for horizontal bars.
            if (_orientation.equalsIgnoreCase("vertical")) {
                AxisOptions vAxisOptions = null;
                try {
                    // Any axis options the base class already set are reused so that they are
                    // kept. If the lookup fails with TypeException or finds nothing, a new object
                    // is created.
                    vAxisOptions = (AxisOptions) options.getObject("vAxis");
                } catch (Properties.TypeException e) {}
                if (vAxisOptions == null) {
                    vAxisOptions = AxisOptions.create();
                }
                vAxisOptions.setTitle(altTitle);
                options.setVAxisOptions(vAxisOptions);
            }
            else {
                AxisOptions hAxisOptions = null;
                try {
                    hAxisOptions = (AxisOptions) options.getObject("hAxis");
                } catch (Properties.TypeException e) {}
                if (hAxisOptions == null) {
                    hAxisOptions = AxisOptions.create();
                }
                hAxisOptions.setTitle(altTitle);
                options.setHAxisOptions(hAxisOptions);
            }
        }
        return options;
    }
}
