/*
 * Drop-down of sort choices for a table: each sortable column contributes an ascending and a
 * descending OrderBy, and picking an entry sets the table's order and refreshes it. The field
 * listens to every added column, so a change to its SORTABLE property adds or removes that
 * column's pair of entries. setOrderBy selects the entry matching the first order in a list,
 * creating a new pair when no entry matches.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.List;

public class TableSortByField extends SingleSelectField<OrderBy> implements PropertyListener
{
  private Table _table;

  public TableSortByField(Table table)
  {
    super(UIMessages.SORT_BY, false, SingleSelectField.EditorType.LIST_BOX);
    _table = table;
    
    setMode(FormMode.EDIT);
    setWidth(null);
    setPlaceholder(null);
    
    for(TableColumn column : table.getColumns()) {
      addColumn(column);
    }

    addValueListener(new ValueListener()
    {
      @Override
      public void onValueChanged(ValueEvent e)
      {
        _table.setOrderBy(getValue());
        _table.refresh();
      }
    });
  }
  
  public void addColumn(TableColumn column)
  {
    if(column.isSortable()) {
      addItem(column);
    }
    // Registered even for unsortable columns, so the column can gain its entries later when it
    // becomes sortable.
    column.addPropertyListener(this);
  }

  @Override
  public void onPropertyChanged(PropertyEvent e)
  {
    if(e.getProperty() == Property.SORTABLE) {
      TableColumn column = (TableColumn)e.getSource();
      if(column.isSortable()) {
        // Matching is by column name alone, so an existing pair for this column stops a duplicate
        // pair from being added.
        for(OrderBy orderBy : getItems()) {
          if(orderBy.getName().equals(column.getName())) {
            return;
          }
        }
        addItem(column);
      }
      else {
        // Removes both the ascending and descending entries, since each carries the column's name.
        removeItem(column);
      }
    }
  }

  private void addItem(TableColumn column)
  {
    addItem(new OrderBy(column.getName(), true), UIMessages.ASCENDING.args(column.getText()).translate());
    addItem(new OrderBy(column.getName(), false), UIMessages.DESCENDING.args(column.getText()).translate());
  }
  
  private void removeItem(TableColumn column)
  {
    for(OrderBy orderBy : new ArrayList<OrderBy>(getItems())) { // Make copy to prevent concurrent modification.
      if(orderBy.getName().equals(column.getName())) {
        removeItem(orderBy);
      }
    }
  }
  
  /**
   * Selects the item matching the first entry of the list, adding it if not present.
   */
	public void setOrderBy(List<OrderBy> orderByList) {
		if (orderByList == null || orderByList.isEmpty())
			return;
		
		OrderBy orderBy = orderByList.get(0);
		
		// look for an existing entry
		for (OrderBy item : getItems()) {
			// An entry is reused only when both the name and the direction agree.
			if (item.getName().equals(orderBy.getName()) && item.isAscending() == orderBy.isAscending()) {
				setValue(item);
				return;
			}
		}

		// add a new entry and set it as the value
		final String label = orderBy.getLabel();
    // The new pair is labelled from the OrderBy's own label, not from a column's text, and both
    // directions are added even though only one is selected.
    OrderBy ascending = new OrderBy(orderBy.getName(), true);
    addItem(ascending, UIMessages.ASCENDING.args(label).translate());
    OrderBy descending = new OrderBy(orderBy.getName(), false);
    addItem(descending, UIMessages.DESCENDING.args(label).translate());
		if (orderBy.isAscending())
			setValue(ascending);
		else
			setValue(descending);
	}
	
}
