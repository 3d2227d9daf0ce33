/*
 * Places child components into the cells of a GWT flex table and formats those cells. The
 * superclass receives an inner table, and every method here reaches it through getTable(). Adding
 * a child reads its layout data for the row, column, spans, alignment, style and cell size.
 * Removing a child resets its cell's spans before the superclass removes it. The inner table
 * applies per-column and per-row styles, widths and row visibility from maps keyed by index
 * strings. It does this once at construction and then one key at a time through put.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;

class FlexTable extends TableWrapper
{
  FlexTable(final ComponentValues values)
  {
    // The same values go to the inner table, whose constructor reads the column and row maps from
    // them before the superclass sees the table.
    super(values, new InternalFlexTable(values));
  }
    
  @Override
  public void add(IComponent component, int index)
  {
    InternalFlexTable table = (InternalFlexTable)getTable();
    
    ComponentValues layoutData = WidgetUtil.getLayoutData(component);
    // Without layout data a component goes to cell (0,0) with no spans, so every such component
    // targets that same cell.
    int row = 0;
    int col = 0;
    int rowSpan = 1;
    int colSpan = 1;
    
    if (layoutData != null)
    {
      row = layoutData.getInt(Property.ROW);
      col = layoutData.getInt(Property.COLUMN);
      rowSpan = layoutData.getInt(Property.ROW_SPAN);
      colSpan = layoutData.getInt(Property.COLUMN_SPAN);
    }
    
    // A GWT FlexTable creates rows and cells on demand, so a row or column beyond the current size
    // extends the table instead of failing.
    table.setWidget(row, col, (Widget)component);
    
    // now setup formatting if we have data available
    HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();
    // Spans of 1 or less are left as they are. The cast holds because the cell formatter of a GWT
    // FlexTable is a FlexCellFormatter.
    if (rowSpan > 1)
    {
      ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setRowSpan(row, col, rowSpan);
    }
    
    if (colSpan > 1)
    {
      ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setColSpan(row, col, colSpan);
    }
    
    // Formatting runs after setWidget so that the cell at (row, col) already exists when the
    // formatter touches it.
    if (layoutData != null)
    {
      updateLayoutData(row, col, layoutData);
    }
  } 

  @Override
  public void remove(String id)    
  {
    InternalFlexTable table = (InternalFlexTable)getTable();
    
    // reset spans of the removed component's cell
    HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();
    // Every cell is scanned. The break leaves only the column loop, so the remaining rows are
    // still checked. For example, a child at (2,1) with colSpan 3 is found there and gets both
    // spans reset to 1. This runs before super.remove so the emptied cell does not keep spanning
    // its neighbours.
    int numRows = table.getRowCount();
    for (int row = 0; row < numRows; row++)
    {
      int numCols = table.getCellCount(row);
      for (int col = 0; col < numCols; col++)
      {
        if (table.getWidget(row, col) instanceof IComponent)
        {
          Widget widget = table.getWidget(row, col);
          
          if (((IComponent)widget).getID().equals(id))
          {
            ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setColSpan(row, col, 1);
            ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setRowSpan(row, col, 1);
            break;
          }
        }
      }
    }
    
    super.remove(id);
  }

  
  /**
   * Applies the given layout data to the formatting of the cell containing the given widget.
   */
  void updateLayoutData(Widget w, ComponentValues layoutData)
  {
    // Cells are matched by widget identity. A widget that is not in the table leaves everything
    // unchanged, and the break stops only the current row's column scan.
    InternalFlexTable table = (InternalFlexTable)getTable();
    int numRows = table.getRowCount();
    for (int row = 0; row < numRows; row++)
    {
      int numCols = table.getCellCount(row);
      for (int col = 0; col < numCols; col++)
      {
        // found widget, update the cell formatting
        if (table.getWidget(row, col) == w)
        {
          updateLayoutData(row, col, layoutData);
          break;
        }
      }
    }
  }
  
  /**
   * Each setting is applied only when its value is non-null. Layout data can therefore add or
   * change a cell's formatting but never clears a setting made earlier.
   */
  private void updateLayoutData(int row, int col, ComponentValues layoutData)
  {
    if (layoutData == null)
    {
      return;
    }
    
    InternalFlexTable table = (InternalFlexTable)getTable();
    
    HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();
    // Both alignments come from WidgetUtil parsers, and a null result skips that alignment below.
    HasHorizontalAlignment.HorizontalAlignmentConstant horizontal = WidgetUtil.parseHorizontalAlignment(layoutData.getString(Property.HORIZONTAL_ALIGNMENT));
    HasVerticalAlignment.VerticalAlignmentConstant vertical = WidgetUtil.parseVerticalAlignment(layoutData.getString(Property.VERTICAL_ALIGNMENT));
    String style = layoutData.getString(Property.STYLE);
    String cellHeight = layoutData.getString(Property.CELL_HEIGHT);
    String cellWidth = layoutData.getString(Property.CELL_WIDTH);

    if (horizontal != null)
    {
      cellFormatter.setHorizontalAlignment(row, col, horizontal);
    }
    if (vertical != null)
    {
      cellFormatter.setVerticalAlignment(row, col, vertical);
    }
    if (style != null)
    {
      cellFormatter.setStyleName(row, col, style);
    }
    if (cellHeight != null)
    {
      cellFormatter.setHeight(row, col, cellHeight);
    }
    if (cellWidth != null)
    {
      cellFormatter.setWidth(row, col, cellWidth);
    }
  }

  @Override
  public void onResize()
  {
  }
  
  /**
   * Map keys are decimal index strings parsed with Integer.parseInt, so a key such as "3"
   * addresses column or row 3. A non-numeric key throws NumberFormatException. Style and width
   * values must be StringValue instances, or the cast fails.
   */
  private static final class InternalFlexTable extends com.google.gwt.user.client.ui.FlexTable implements ITable
  {   
    private InternalFlexTable(ComponentValues values)
    {
      // set up the column styles
      HashMap<String,Value> columnStyles = values.getMap(Property.COLUMN_STYLES);
      if (columnStyles != null)
      {
        ColumnFormatter columnFormatter = getColumnFormatter();
               
        for (String key : columnStyles.keySet())
        {
          int col = Integer.parseInt(key);
          String styleName = ((StringValue)columnStyles.get(key)).get();
          columnFormatter.setStyleName(col, styleName);
        }
      }
      
      // set up the column widths
      HashMap<String,Value> columnWidths = values.getMap(Property.COLUMN_WIDTHS);
      if (columnWidths != null)
      {
        ColumnFormatter columnFormatter = getColumnFormatter();
               
        for (String key : columnWidths.keySet())
        {
          int col = Integer.parseInt(key);
          String colWidth = ((StringValue)columnWidths.get(key)).get();
          // Widths pass through WidgetUtil.scrubWidth before they are applied, just as in put, so
          // both paths produce the same width strings.
          colWidth = WidgetUtil.scrubWidth(colWidth);
          columnFormatter.setWidth(col, colWidth);
        }
      }
      
      // set up the row styles
      HashMap<String,Value> rowStyles = values.getMap(Property.ROW_STYLES);
      if (rowStyles != null)
      {
        RowFormatter rowFormatter = getRowFormatter();
               
        for (String key : rowStyles.keySet())
        {
          int row = Integer.parseInt(key);
          String styleName = ((StringValue)rowStyles.get(key)).get();
          rowFormatter.setStyleName(row, styleName);
        }
      }
      
      // set up the row visibilities
      HashMap<String,Value> rowVisibilities = values.getMap(Property.ROW_VISIBILITY);
      if (rowVisibilities != null)
      {
        RowFormatter rowFormatter = getRowFormatter();
               
        for (String key : rowVisibilities.keySet())
        {
          int row = Integer.parseInt(key);
          // True is passed as the default, so the value decides visibility through
          // ValueUtil.getBoolean with the row shown as the fallback.
          boolean visibility = ValueUtil.getBoolean(rowVisibilities.get(key), true);
          rowFormatter.setVisible(row, visibility);
        }
      }      
    }

    @Override
    public void put(Property property, String key, Value value)
    {
      // Handles a single key of the same four maps the constructor reads, with the same parsing
      // and casts. Any other property is ignored.
      if (property == Property.COLUMN_STYLES)
      {
        ColumnFormatter columnFormatter = getColumnFormatter();
        int col = Integer.parseInt(key);
        String styleName = ((StringValue)value).get();        
        columnFormatter.setStyleName(col, styleName);
      }
      else if (property == Property.COLUMN_WIDTHS)
      {
        ColumnFormatter columnFormatter = getColumnFormatter();
        int col = Integer.parseInt(key);
        String colWidth = ((StringValue)value).get();
        colWidth = WidgetUtil.scrubWidth(colWidth);
        columnFormatter.setWidth(col, colWidth);
      }
      else if (property == Property.ROW_STYLES)
      {
        RowFormatter rowFormatter = getRowFormatter();
        int row = Integer.parseInt(key);
        String styleName = ((StringValue)value).get();        
        rowFormatter.setStyleName(row, styleName);
      }
      else if (property == Property.ROW_VISIBILITY)
      {
        RowFormatter rowFormatter = getRowFormatter();
        int row = Integer.parseInt(key);
        boolean visibility = ValueUtil.getBoolean(value, true);        
        rowFormatter.setVisible(row, visibility);
      }
    }

    @Override
    public void remove(Property property, String key)
    {
    }
  
    @Override
    public void setCellPadding(int padding)
    {   
      // a negative padding removes the attribute instead of setting it
      if (padding >= 0)
      {
        super.setCellPadding(padding);
      }
      else
      {
        getElement().removeAttribute("cellPadding");
      }
    }
    
    @Override
    public void setCellSpacing(int spacing)
    {
      // a negative spacing removes the attribute instead of setting it
      if (spacing >= 0)
      {
        super.setCellSpacing(spacing);
      }
      else
      {
        getElement().removeAttribute("cellSpacing");
      }
    }
        
    @Override
    public IComponent getComponent(int index)
    {
      // Throws for every index, so children of this table cannot be looked up by position.
      throw new RuntimeException("FlexTable does not support getComponent by index!");
    }
  }
}
