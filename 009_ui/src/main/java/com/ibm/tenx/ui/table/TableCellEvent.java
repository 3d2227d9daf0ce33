package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.event.Event;

/**
 * Represents a {@link Table} cell event.
 * 
 */
public class TableCellEvent extends Event {

  private TableRow _row;
  private TableColumn _col;

  /**
   * @param source the source Table
   * @param row the TableRow associated with the event 
   * @param col the TableColumn associated with the event
   */
  public TableCellEvent(Table source, TableRow row, TableColumn col) {
    super(source);
    _row = row;
    _col = col;
  }

  /**
   * @return the associated TableRow.
   */
  public TableRow getRow() {
    return _row;
  }

  /**
   * @return the associated TableColumn.
   */
  public TableColumn getColumn() {
    return _col;
  }
  
  /**
   * @return true if the value for the row and column has been previously updated 
   */
  public boolean isUpdated() {
    // The source is always the Table passed to the constructor, so this cast holds for events
    // built here.
    Table table = (Table)getSource();
    return table.isUpdated(getRow(), getColumn());
  }
  
  /**
   * @return the value for the row and column that this event represents.
   * This will return the updated value if changed.
   */
  public Object getValue() {
    Table table = (Table)getSource();
    // Prefer the pending edited value over the model value so listeners see what the user typed.
    if (isUpdated())
      return table.getUpdatedValue(getRow(), getColumn());
    else
      return table.getValue(getRow(), getColumn());
  }
  
  /**
   * @return true if this event is in edit mode 
   */
  public boolean isEditMode() {
    Table table = (Table)getSource();
    return table.isEditMode(getRow(), getColumn());  
  }
  
  /**
   * @return true if this event is in view mode 
   */
  public boolean isViewMode() {
    // A cell is in view mode exactly when it is not in edit mode; there is no third state.
    return !isEditMode();  
  }
  
}
