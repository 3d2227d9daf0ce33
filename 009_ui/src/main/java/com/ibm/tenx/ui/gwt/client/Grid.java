/*
 * Lays out child components in a fixed table. A child either goes at the row and column in its
 * layout data, or flows into the next free cell left to right, wrapping after the configured
 * number of columns. set() handles padding, spacing, column widths and table size, and passes all
 * other properties to WidgetUtil. Index-based add, remove and update throw, and events are never
 * enabled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;
import java.util.Map;

class Grid extends com.google.gwt.user.client.ui.Grid implements IComponent, ClickHandler {
    /**
     * The column count from the COLUMNS property. Auto-placed children wrap to a new row when the
     * next column reaches this value.
     */
    private int _numColumns;
    /**
     * The cursor for the next auto-placed child. Only auto-placement moves it; explicit positions
     * leave it unchanged.
     */
    private int _nextRow = 0;
    private int _nextColumn = 0;

    Grid(ComponentValues values) {
    }

    protected Grid() {
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.CELL_PADDING) {
            int cellPadding = ValueUtil.getInt(value, -1);
            // A negative or missing padding removes the attribute, so the table falls back to its
            // default instead of using 0.
            if (cellPadding >= 0) {
                setCellPadding(cellPadding);
            }
            else {
                getElement().removeAttribute("cellPadding");
            }
        }
        else if (property == Property.CELL_SPACING) {
            int cellSpacing = ValueUtil.getInt(value, -1);
            if (cellSpacing >= 0) {
                setCellSpacing(cellSpacing);
            }
            else {
                getElement().removeAttribute("cellSpacing");
            }
        }
        else if (property == Property.COLUMN_WIDTHS) {
            Map<String, Value> columnWidths = ValueUtil.getMap(value);
            if (columnWidths != null) {
                // Each key is a column index written in decimal, and each value is a width string
                // that is scrubbed before use. A key that is not a number makes parseInt throw.
                for (String key : columnWidths.keySet()) {
                    int index = Integer.parseInt(key);
                    String width = WidgetUtil.scrubWidth(((StringValue) columnWidths.get(key))
                        .get());
                    getColumnFormatter().setWidth(index, width);
                }
            }
        }
        else if (property == Property.COLUMNS) {
            _numColumns = ValueUtil.getInt(value);
            // The count is stored even when it is 0 or less, but the table is resized only for a
            // positive count.
            if (_numColumns > 0) {
                resizeColumns(_numColumns);
            }
        }
        else if (property == Property.ROWS) {
            // A negative or missing row count leaves the table size unchanged.
            int numRows = ValueUtil.getInt(value, -1);
            if (numRows >= 0) {
                resizeRows(numRows);
            }
        }
        else {
            WidgetUtil.set(this, property, value);
        }
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);
    }

    @Override
    public void add(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEventEnabled(EventType eventType, boolean enabled) {
        // NOOP
    }

    @Override
    public boolean isEnabled(EventType eventType) {
        // Events are never reported as enabled, which matches setEventEnabled ignoring every
        // request.
        return false;
    }

    @Override
    public void put(Property property, String key, Value value) {
        WidgetUtil.put(this, property, key, value);
    }

    @Override
    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    @Override
    public List<IComponent> getComponents() {
        return WidgetUtil.getComponents(this);
    }

    @Override
    public List<IComponent> getComponents(boolean recursive) {
        return WidgetUtil.getComponents(this, recursive);
    }

    @Override
    public void add(IComponent component, int index) {
        ComponentValues layoutData = WidgetUtil.getLayoutData(component);
        int row = -1;
        int column = -1;
        if (layoutData != null) {
            row = layoutData.getInt(Property.ROW, -1);
            column = layoutData.getInt(Property.COLUMN, -1);
        }
        // Without a row in the layout data, the child flows into the next cell. With 3 columns,
        // four such children land at (0,0), (0,1), (0,2) and (1,0). Rows are added one at a time
        // as needed.
        if (row == -1) {
            // add the item at the next available position
            if (getRowCount() < _nextRow + 1) {
                resizeRows(_nextRow + 1);
            }
            setWidget(_nextRow, _nextColumn, (Widget) component);
            _nextColumn++;
            if (_nextColumn == _numColumns) {
                _nextRow++;
                _nextColumn = 0;
            }
        }
        else {
            // position the widget at the specified coordinates
            if (row >= getRowCount()) {
                resizeRows(row + 1);
            }
            if (column >= getColumnCount()) {
                resizeColumns(column + 1);
            }
            setWidget(row, column, (Widget) component);
        }
    }

    @Override
    public void remove(String id) {
        WidgetUtil.remove(this, id);
    }

    @Override
    public String getID() {
        return getElement().getId();
    }

    @Override
    public void onClick(ClickEvent e) {
        throw new UnsupportedOperationException();
    }
}
