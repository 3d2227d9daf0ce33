package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;

/**
 *This panel contains a filter value and delete button
 *
 */
public class FilterPanel extends FlowPanel 
{
  protected TableFilterValue _filterValue;
  protected IconButton _deleteButton;

  /**
   * Constructs a FilterPanel
   * @param filterValue
   */
  protected FilterPanel(TableFilterValue filterValue, Object text)
  {
    // The simple class name is added as a style so every filter chip can be styled as a group.
    addStyle(FilterPanel.class.getSimpleName());
    // The value is kept so the owning content panel can read it back when it collects the list of
    // added filters.
    _filterValue = filterValue;
    
    Label l = new Label(text);
    add(l);
    // The REMOVE message serves as both the button text and its tooltip; no click listener is
    // attached here, so the owner must add one.
    _deleteButton = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.REMOVE)), UIMessages.REMOVE, UIMessages.REMOVE);
      add(_deleteButton);
  }

  /**
   * Returns the table filter value.
   * 
   * @return filter value
   */
  public TableFilterValue getFilterValue()
  {
    return _filterValue;
  }

  /**
   * Returns the delete button.
   * 
   * @return delete button
   */
  protected Button getDeleteButton() 
  {
    return _deleteButton;
  }
}
