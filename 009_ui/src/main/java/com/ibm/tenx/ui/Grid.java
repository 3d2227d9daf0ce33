/*
 * Lays children out in a table of cells, and each child carries a CellLayoutData that records its
 * row, column, spans and per-cell properties. Only one axis is bounded: the constructor's size
 * counts columns when filling across then down, or rows when filling down then across, and the
 * other count stays -1. A private Pointer tracks the next free cell. add either places a
 * positionless child at that cell and advances the pointer, or checks an explicit cell for a
 * collision; remove rewinds the pointer when the last child in fill order goes. Row heights set
 * through setRowHeight are kept in a map and copied into the layout data of children in that row,
 * both existing ones and ones added later.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Grid extends Panel {
    /**
     * Fill order for positionless children: ACROSS_THEN_DOWN walks columns and wraps to the next
     * row, while DOWN_THEN_ACROSS walks rows and wraps to the next column.
     */
    public static enum Orientation {
        ACROSS_THEN_DOWN, DOWN_THEN_ACROSS
    }

    public static enum InsertMode {
        COMPLAIN_IF_ALREADY_OCCUPIED, SHIFT_DOWN, SHIFT_RIGHT
    }

    /**
     * -1 marks the unbounded axis; only the axis named by the orientation gets a real count.
     */
    private int _numRows = -1;
    private int _numColumns = -1;
    private Orientation _orientation = Orientation.ACROSS_THEN_DOWN;
    private InsertMode _insertMode = InsertMode.COMPLAIN_IF_ALREADY_OCCUPIED;
    /**
     * Keyed by row index and not cleared by removeAll, so stored heights apply again to children
     * added later to the same rows.
     */
    private Map<Integer, Extent> _rowHeights = new HashMap<>();

    /**
     * The cell the next positionless child will occupy, starting at (0,0).
     */
    private Grid.Pointer _nextPointer = new Pointer();

    public Grid() {
        // With zero columns the wrap test in Pointer.forward never matches, because the column is
        // at least 1 after incrementing, so every positionless child lands on row 0.
        this(0);
    }

    public Grid(int columns) {
        this(columns, Orientation.ACROSS_THEN_DOWN);
    }

    public Grid(int size, Orientation orientation) {
        super();
        // size sets only the bounded axis; a null orientation fails at this switch with
        // NullPointerException.
        switch (orientation) {
        case ACROSS_THEN_DOWN:
            _numColumns = size;
            break;
        case DOWN_THEN_ACROSS:
            _numRows = size;
            break;
        default:
            throw new BaseRuntimeException();
        }
        _orientation = orientation;
        addStyle(Grid.class.getSimpleName());
        // Cell padding starts at 0 and the table is marked presentational.
        setCellPadding(0);
        setRole(AriaRole.PRESENTATION);
    }

    @Override
    protected ComponentType getType() {
        return ComponentType.FLEX_TABLE;
    }

    /**
     * Returns -1 for an across-then-down grid, whose row count is never set.
     */
    public int getRows() {
        return _numRows;
    }

    /**
     * Returns -1 for a down-then-across grid, whose column count is never set.
     */
    public int getColumns() {
        return _numColumns;
    }

    public Orientation getOrientation() {
        return _orientation;
    }

    public void setColumnWidth(int column, int width) {
        setColumnWidth(column, new Extent(width));
    }

    public void setColumnWidth(int column, Extent width) {
        // Widths live in a property map keyed by the column index as text, e.g. column 3 is stored
        // under "3"; row styles, row visibility and column styles use the same scheme.
        putElement(Property.COLUMN_WIDTHS, "" + column, width);
    }

    public Extent getColumnWidth(int column) {
        return (Extent) getElement(Property.COLUMN_WIDTHS, "" + column);
    }

    public void setRowStyle(int row, Style style) {
        setRowStyle(row, style.name());
    }

    public void setRowStyle(int row, String style) {
        putElement(Property.ROW_STYLES, "" + row, style);
    }

    public String getRowStyle(int row) {
        return (String) getElement(Property.ROW_STYLES, "" + row);
    }

    public void setVisible(int row, boolean visible) {
        putElement(Property.ROW_VISIBILITY, "" + row, visible);
    }

    public boolean isVisible(int row) {
        Boolean visible = (Boolean) getElement(Property.ROW_VISIBILITY, "" + row);
        // No entry means the row was never hidden, so it counts as visible.
        if (visible == null) {
            // default to visible
            return true;
        }
        return visible;
    }

    public void setColumnStyle(int column, Style style) {
        setColumnStyle(column, style.name());
    }

    public void setColumnStyle(int column, String style) {
        putElement(Property.COLUMN_STYLES, "" + column, style);
    }

    public String getColumnStyle(int column) {
        return (String) getElement(Property.COLUMN_STYLES, "" + column);
    }

    public void setCellSpacing(int cellSpacing) {
        set(Property.CELL_SPACING, cellSpacing);
    }

    public int getCellSpacing() {
        return getInt(Property.CELL_SPACING);
    }

    public void setCellPadding(int cellPadding) {
        set(Property.CELL_PADDING, cellPadding);
    }

    public int getCellPadding() {
        return getInt(Property.CELL_PADDING);
    }
    
    public void setBorderSpacing(String spacing){
        set(Property.BORDER_SPACING, spacing);
    }
    
    public String getBorderSpacing(){
        return getString(Property.BORDER_SPACING);
    }
    
    
    public void setBorderCollapse(String collapse){
        set(Property.BORDER_COLLAPSE, collapse);
    }
    
    public String getBorderCollapse(){
        return getString(Property.BORDER_COLLAPSE);
    }

    /**
     * Add component at a specific index. The next-position pointer is only
     * advanced when appending (index -1).
     */
    @Override
    public void add(Component c, int index) {
        Integer row = null;
        CellLayoutData cld = null;
        if (c.getLayoutData() != null) {
            // Any layout data other than CellLayoutData is rejected before the grid changes.
            if (!(c.getLayoutData() instanceof CellLayoutData)) {
                throw new BaseRuntimeException("Unrecognized layout data: " + c.getLayoutData().getClass());
            }
            cld = (CellLayoutData) c.getLayoutData();
            row = cld.getRow();
            Integer col = cld.getColumn();
            // If either coordinate is missing, both are replaced by the pointer's cell, so a
            // half-given position is discarded.
            if (row == null || col == null) {
                row = _nextPointer.getRow();
                col = _nextPointer.getColumn();
                cld.setRow(row);
                cld.setColumn(col);
            } else {
                // Only anchor cells are compared, because getComponentAt matches start positions;
                // a cell covered by another child's span does not count as occupied.
                if (getComponentAt(row, col) != null) {
                    switch (_insertMode) {
                    case COMPLAIN_IF_ALREADY_OCCUPIED:
                        throw new BaseRuntimeException("A component already exists at " + row + ", " + col + ": "
                                + getComponentAt(row, col));
                    case SHIFT_DOWN:
                        throw new UnsupportedOperationException();
                    case SHIFT_RIGHT:
                        throw new UnsupportedOperationException();
                    default:
                        throw new BaseRuntimeException();
                    }
                }
            }

            Integer rowSpan = cld.getRowSpan();
            Integer colSpan = cld.getColSpan();
            // Missing spans default to 1 and are written back, so later readers see concrete
            // values.
            if (rowSpan == null) {
                rowSpan = 1;
                cld.setRowSpan(1);
            }
            if (colSpan == null) {
                colSpan = 1;
                cld.setColSpan(1);
            }

            // Only appends move the pointer here. Each coordinate is separately pushed to at least
            // the placed child's bottom-right cell, then forwarded once. E.g. with 3 columns and
            // the pointer at (0,0), a child at (0,1) spanning 2 columns gives row max(0,0)=0 and
            // column max(0,1+2-1)=2, and forward wraps (0,3) to (1,0).
            if (index == -1) {
                _nextPointer.setRow(Math.max(_nextPointer.getRow(), row + cld.getRowSpan() - 1));
                _nextPointer.setColumn(Math.max(_nextPointer.getColumn(), col + cld.getColSpan() - 1));
                _nextPointer.forward();
            }
        } else {
            // We are inserting the component sequentially
            row = _nextPointer.getRow(); // For row height
            cld = new CellLayoutData(row, _nextPointer.getColumn());
            c.setLayoutData(cld);
            _nextPointer.forward();
        }

        // Only the anchor row is looked up, so a child spanning several rows gets only its first
        // row's height.
        Extent height = _rowHeights.get(row);
        if (height != null) {
            cld.setHeight(height);
        }

        super.add(c, index);
    }

    public Component getComponentAt(int row, int col) {
        // Linear scan over all children comparing anchor coordinates, returning the first match or
        // null. Each child must carry a CellLayoutData with both coordinates set, which add
        // guarantees; otherwise this throws.
        List<Component> components = getComponents();

        if (components != null) {
            for (Component c : components) {
                CellLayoutData cld = (CellLayoutData) c.getLayoutData();
                if (cld.getRow() == null || cld.getColumn() == null) {
                    throw new BaseRuntimeException();
                }
                // Comparing an Integer with an int unboxes, so this is a numeric comparison.
                if (cld.getRow() == row && cld.getColumn() == col) {
                    return c;
                }
            }
        }

        return null;
    }

    @Override
    public void remove(Component c) {
        // Must be computed before removal, since afterwards getLast no longer sees c.
        boolean wasLast = isLast(c);
        super.remove(c);
        // Steps back once, then keeps stepping over empty cells so the pointer sits just after the
        // last occupied one. E.g. with 3 columns, children at (0,0) and (0,2) and the pointer at
        // (1,0), removing (0,2) moves to (0,2), finds (0,1) empty and moves to (0,1), then finds
        // (0,0) occupied and stops. Removing a child that is not last leaves the pointer where it
        // is, so that gap is not refilled.
        if (c.getLayoutData() instanceof CellLayoutData && wasLast) {
            _nextPointer.back();
            while (!isPreviousOccupied() && !_nextPointer.isAtStart()) {
                _nextPointer.back();
            }

        }
    }

    @Override
    public void removeAll() {
        // The pointer returns to (0,0), while stored row heights stay in place.
        super.removeAll();
        _nextPointer.setRow(0);
        _nextPointer.setColumn(0);
    }

    /**
     * Returns the row where the next positionless component will be placed.
     */
    public int getNextRow() {
        return _nextPointer.getRow();
    }

    /**
     * Returns the column where the next positionless component will be placed.
     */
    public int getNextColumn() {
        return _nextPointer.getColumn();
    }

    public void setWidth(Component child, int width) {
        setWidth(child, new Extent(width));
    }

    /**
     * Per-cell settings go into the child's CellLayoutData, so they can be set before add; add
     * keeps them and, since row and column are still null, fills the position from the pointer.
     */
    public void setWidth(Component child, Extent width) {
        setLayoutData(child, Property.CELL_WIDTH, width);
    }

    public void setHeight(Component child, int height) {
        setHeight(child, new Extent(height));
    }

    public void setHeight(Component child, Extent height) {
        setLayoutData(child, Property.CELL_HEIGHT, height);
    }

    public void setHorizontalAlignment(Component child, HorizontalAlignment alignment) {
        setLayoutData(child, Property.HORIZONTAL_ALIGNMENT, alignment);
    }

    public void setVerticalAlignment(Component child, VerticalAlignment alignment) {
        setLayoutData(child, Property.VERTICAL_ALIGNMENT, alignment);
    }

    private static void setLayoutData(Component child, Property property, Object value) {
        CellLayoutData cld = null;
        // Reuses the child's CellLayoutData if it has one; otherwise, including when it holds
        // another kind of layout data, a fresh one replaces it.
        if (child.getLayoutData() != null && child.getLayoutData() instanceof CellLayoutData) {
            cld = (CellLayoutData) child.getLayoutData();
        }
        if (cld == null) {
            cld = new CellLayoutData();
            child.setLayoutData(cld);
        }
        cld.set(property, value);
        child.setLayoutData(cld);
    }

    public void setRowHeight(int row, int height) {
        setRowHeight(row, new Extent(height));
    }

    public void setRowHeight(int row, Extent height) {
        // A null height only forgets the stored value, and children already given that height keep
        // it. A non-null height is stored for future adds and pushed into every current child
        // whose anchor row matches.
        if (height == null) {
            _rowHeights.remove(row);
        } else {
            _rowHeights.put(row, height);

            List<Component> components = getComponents();
            if (components != null) {
                for (Component c : components) {
                    CellLayoutData cld = (CellLayoutData) c.getLayoutData();
                    if (cld.getRow() != null) {
                        if (cld.getRow() == row) {
                            cld.setHeight(height);
                            c.setLayoutData(cld);
                        }
                    }
                }
            }
        }
    }

    /**
     * Identity comparison; it is false whenever getLast finds no positioned child and returns
     * null.
     */
    private boolean isLast(Component component) {
        boolean ret = false;
        Component last = getLast();
        if (component == last) {
            ret = true;
        }
        return ret;
    }

    /**
     * Finds the child furthest along in fill order, tracking the row and then the column (or the
     * reverse).
     */
    private Component getLast() {
        // Spans are ignored and only anchor cells compared. Because of >=, a tie on the same cell
        // goes to the later child in list order, and a child at (0,0) is accepted even though the
        // maxima start at (0,0).
        List<Component> components = getComponents();
        int maxRow = 0;
        int maxColumn = 0;
        Component ret = null;
        switch (_orientation) {
        case ACROSS_THEN_DOWN:
            if (components != null) {
                for (Component c : components) {
                    CellLayoutData cld = (CellLayoutData) c.getLayoutData();
                    if (cld.getColumn() != null && cld.getRow() != null) {
                        if (cld.getRow() > maxRow || (cld.getRow() == maxRow && cld.getColumn() >= maxColumn)) {
                            maxRow = cld.getRow();
                            maxColumn = cld.getColumn();
                            ret = c;
                        }
                    }
                }
            }
            break;

        case DOWN_THEN_ACROSS:
            if (components != null) {
                for (Component c : components) {
                    CellLayoutData cld = (CellLayoutData) c.getLayoutData();
                    if (cld.getColumn() != null && cld.getRow() != null) {
                        if (cld.getColumn() > maxColumn || (cld.getColumn() == maxColumn && cld.getRow() >= maxRow)) {
                            maxColumn = cld.getColumn();
                            maxRow = cld.getRow();
                            ret = c;
                        }
                    }
                }
            }
            break;
        }
        return ret;
    }

    /**
     * Checks the cell just before the pointer in fill order, wrapping to the end of the previous
     * row or column; at (0,0) this looks up index -1, which finds nothing.
     */
    private boolean isPreviousOccupied() {
        Component comp = null;
        boolean ret = false;
        switch (_orientation) {
        case ACROSS_THEN_DOWN:
            // Wrapping uses the bounded count; e.g. with 3 columns, from (2,0) it checks (1,2).
            if (_nextPointer.getColumn() == 0 && _nextPointer.getRow() > 0) {
                comp = getComponentAt(_nextPointer.getRow() - 1, _numColumns - 1);
            } else {
                comp = getComponentAt(_nextPointer.getRow(), _nextPointer.getColumn() - 1);
            }
            break;
        case DOWN_THEN_ACROSS:
            // The same wrap for rows; e.g. with 4 rows, from (0,2) it checks (3,1).
            if (_nextPointer.getRow() == 0 && _nextPointer.getColumn() > 0) {
                comp = getComponentAt(_numRows - 1, _nextPointer.getColumn() - 1);
            } else {
                comp = getComponentAt( _nextPointer.getRow()-1,_nextPointer.getColumn());
            }
            break;
        }
        if (comp != null) {
            ret = true;
        }
        return ret;
    }

    

    /**
     * A non-static inner class, so forward and back read the enclosing grid's orientation and
     * bounded count directly.
     */
    private final class Pointer implements Serializable {
        private int _row = 0;
        private int _column = 0;

        public Pointer() {
        }

        /**
         * Steps one cell in fill order and wraps when the bounded axis reaches its count; e.g.
         * with 3 columns, (0,2) becomes (1,0). The unbounded axis never wraps.
         */
        private void forward() {
            switch (_orientation) {
            case ACROSS_THEN_DOWN:
                _column++;
                if (_column == _numColumns) {
                    _column = 0;
                    _row++;
                }
                break;

            case DOWN_THEN_ACROSS:
                _row++;
                if (_row == _numRows) {
                    _row = 0;
                    _column++;
                }
                break;

            default:
                throw new BaseRuntimeException();
            }
        }

        /**
         * The inverse of forward, and a no-op at (0,0), so each wrap branch only runs when the
         * other coordinate is positive; e.g. with 3 columns, (1,0) becomes (0,2).
         */
        private void back() {
            if (_row == 0 && _column == 0) {
                return;
            }
            switch (_orientation) {

            case ACROSS_THEN_DOWN:
                _column--;
                if (_column < 0) {
                    if (_row > 0) {
                        _row--;
                        _column = _numColumns - 1;
                    }
                }
                break;

            case DOWN_THEN_ACROSS:
                _row--;
                if (_row < 0) {
                    if (_column > 0) {
                        _column--;
                        _row = _numRows - 1;
                    }
                }
                break;

            default:
                throw new BaseRuntimeException();
            }

        }

        private int getRow() {
            return _row;
        }

        private int getColumn() {
            return _column;
        }

        private void setRow(int row) {
            _row = row;
        }

        private void setColumn(int column) {
            _column = column;
        }

        private boolean isAtStart() {
            boolean ret = false;
            if (_row == 0 && _column == 0) {
                ret = true;
            }
            return ret;
        }

    }
    
    /**
     * Lets Panel accept an explicit insertion index; the cell a child occupies still comes from
     * its layout data, not from that index.
     */
    @Override
    protected boolean supportsAddingComponentAtAnyIndex() {
        return true;
    }

}
