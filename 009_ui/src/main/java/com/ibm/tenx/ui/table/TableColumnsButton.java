package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.IconDefinition;

/**
 * Popup button for editing table columns.
 * @see TableColumnsPanel
 */
public class TableColumnsButton extends IconButton implements ActionListener {

  private Table _table;
  private int _size;
  private Grid.Orientation _orientation;
  private boolean _alphabeticalOrder;
  private boolean _showSelectAll;
  private TableColumnsPanel _popup;
  
  /**
   * 1 column, across and then down, table order, show select all option.
   * @see {@link #TableColumnsButton(Table, int, Grid.Orientation, boolean, boolean)}
   */
  public TableColumnsButton(Table table) {
    // Delegates with showSelectAll set to true.
    this(table, 1, Grid.Orientation.ACROSS_THEN_DOWN, false);
  }
  
  /**
   * Show select all option
   * @see {@link #TableColumnsButton(Table, int, Grid.Orientation, boolean, boolean)}
   */
  public TableColumnsButton(Table table, int size, Grid.Orientation orientation, boolean alphabeticalOrder) {
    this(table, size, orientation, alphabeticalOrder, true);
  }
  
  /**
   * @param table
   * @param size number of cells in the grid 
   * @param orientation across and then down, or down and then across
   * @param alphabeticalOrder order columns alphabetically
   * @param showSelectAll whether to show all button to enable/disable all columns
   */
  public TableColumnsButton(Table table, int size, Grid.Orientation orientation, boolean alphabeticalOrder, boolean showSelectAll) {
    super(new Icon(IconDefinition.TABLE_TABLES, Icon.Size.MEDIUM), UIMessages.CONFIGURE_COLUMNS, UIMessages.CONFIGURE_COLUMNS);

    _table = table;
    _size = size;
    _orientation = orientation;
    _alphabeticalOrder = alphabeticalOrder;
    _showSelectAll = showSelectAll;
    
    addActionListener(this);
  }

  /**
   * Show the popup panel.
   */
  @Override
  public void onActionPerformed(ActionEvent e) {
    getPopupPanel().showRelativeTo(this);
  }

  /**
   * @return popup panel for configuring table columns
   */
  public TableColumnsPanel getPopupPanel() {
    // Built lazily on first click and then reused, so checkbox state persists between openings.
    // Columns added to the table later are not picked up.
    if (_popup == null)
      _popup = new TableColumnsPanel(_table, _size, _orientation, _alphabeticalOrder, _showSelectAll);
    return _popup;
  }

}
