/*
 * Pairs a sort-by label with a TableSortByField, links the field to that label, and forwards
 * column additions and order changes to the field.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;

import java.util.List;

public class TableSortByPanel extends HorizontalPanel
{
  private TableSortByField _field;

  public TableSortByPanel(Table table)
  {
    setStyle(Style.SORT_BY_FIELD_PANEL);
    
    Label label = new Label(UIMessages.SORT_BY);
    add(label);
    
    _field = new TableSortByField(table);
    _field.setLabeledBy(label);
    add(_field);
  }
  
  public void addColumn(TableColumn column)
  {
    _field.addColumn(column);
  }

  /**
   * Only the first order in the list is used; a null or empty list leaves the selection as it is.
   */
  public void setOrderBy(List<OrderBy> orderBy)
  {
    _field.setOrderBy(orderBy);
  }
  
  public TableSortByField getField()
  {
    return _field;
  }
  
}
