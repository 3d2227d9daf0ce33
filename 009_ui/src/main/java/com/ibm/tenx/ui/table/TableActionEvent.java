package com.ibm.tenx.ui.table;

/**
 * Event fired to a {@link TableActionListener} when an action on another
 * component in a cell is performed.
 * 
 */
public class TableActionEvent extends TableEvent
{
  private String _key;
  private TableColumn _column;

  /**
   * Creates a new action event.
   * 
   * @param source
   *          the table generating the event
   * @param key
   *          the unique key of the row in which this action was performed
   * @param column
   *          the column in which this action was performed
   */
  public TableActionEvent(Table source, String key, TableColumn column)
  {
    super(source);
    _key = key;
    _column = column;
  }

  /**
   * This is the same as the Table constructor, but for events raised by an InternalTable.
   */
  public TableActionEvent(InternalTable source, String key, TableColumn column)
  {
    super(source);
    _key = key;
    _column = column;
  }

  /**
   * Gets the unique key of the row in which this action was performed.
   * 
   * @return the key of the row in which this action was performed
   */
  public String getKey()
  {
    return _key;
  }

  /**
   * Gets the column in which this action was performed.
   * 
   * @return the column in which this action was performed
   */
  public TableColumn getColumn()
  {
    return _column;
  }

  @Override
  public String toString()
  {
    // A null column makes this throw a NullPointerException.
    return "TableActionEvent(" + _key + ", " + _column.getName() + ")";
  }
}
