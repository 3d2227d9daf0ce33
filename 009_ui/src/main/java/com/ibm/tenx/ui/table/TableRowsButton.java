/*
 * Icon button that toggles whether the given table's rows are visible, marking the current state
 * with the ON or OFF style.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.IconDefinition;

public class TableRowsButton extends IconButton implements ActionListener
{
  private Table _table;

  public TableRowsButton(Table table)
  {
    super(new Icon(IconDefinition.JUSTIFY, Icon.Size.MEDIUM), UIMessages.SHOW_HIDE_ROWS, UIMessages.SHOW_HIDE_ROWS);        

    _table = table;
        
    addActionListener(this);
    
    // Styles the button from the table's state before any click happens.
    updateStyle();
  }

  
  ///////////////
  // Internals
  ///////////////
  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // Flips visibility based on the table's own state rather than a local flag, then restyles from
    // that same state.
    _table.setRowsVisible(!_table.areRowsVisible());
    updateStyle();
  }

  private void updateStyle()
  {
    if(_table.areRowsVisible()) {
      removeStyle(Style.OFF);
      addStyle(Style.ON);
    }
    else {
      removeStyle(Style.ON);
      addStyle(Style.OFF);
    }
  }
  
}
