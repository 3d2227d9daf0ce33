package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.misc.Extent;

import java.io.Serializable;
import java.util.List;

/**
 * Renders each row of the table as a separate cell in a grid of 1 or more
 * columns.
 * 
 */
public class GridStyleRenderer implements TableRowsRenderer, Serializable
{
  /**
   * Number of columns in the grid. The default renderer has 4 columns, however
   * this can be set to any positive, non-zero number.
   */
  private int _numColumns = 4;

  /**
   * Sets the number of columns in the grid. The default is 4.
   * 
   * @param columns
   *          the number of columns in the grid.
   */
  public void setColumns(int columns)
  {
    _numColumns = columns;
  }

  /**
   * Gets the number of columns in the grid. The default is 4.
   * 
   * @return the number of columns in the grid.
   */
  public int getColumns()
  {
    return _numColumns;
  }

  public Component render(Table table)
  {
    List<? extends TableRow> rows = table.getRows();

    // This rounds up. For example, 10 rows in 4 columns give 3 rows. A column count of zero fails
    // here with an ArithmeticException.
    int numRows = rows.size() / _numColumns;
    if (rows.size() % _numColumns != 0)
      numRows++;

    // Integer division can leave part of the width unused. For example, 3 columns give 33% each.
    int pct = 100 / _numColumns;

    // Cells are filled down each column first, then across, so rows run in order down the columns.
    Grid grid = new Grid(numRows, Grid.Orientation.DOWN_THEN_ACROSS);
    grid.setFullWidth();

    for (int i = 0; i < _numColumns; i++)
      grid.setColumnWidth(i, Extent.pct(pct));

    for (TableRow row : rows)
      grid.add(table.createTableCell(row), CellLayoutData.northwest());

    return grid;
  }
}
