package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.CheckBoxPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tool for editing table columns.
 * <p>
 * This is a popup panel that shows all the current columns of the table and checkboxes
 * of the columns so the user can edit the columns that are visible on the table.
 */
public class TableColumnsPanel extends PopupPanel {

  private CheckBoxPanel<TableColumn> _cbPanel;
  private Table _table;
  private Button _close;
  
  /**
   * 1 column, across and then down, table order, show select all option.
   */
  public TableColumnsPanel(Table table) {
    this(table, 1, Grid.Orientation.ACROSS_THEN_DOWN, false);
  }
  
  /**
   * Show select all option
   */
  public TableColumnsPanel(Table table, int size, Grid.Orientation orientation, boolean alphabeticalOrder) {
    this(table, size, orientation, alphabeticalOrder, true);
  }
  
  /**
   * @param table
   * @param size number of column in the grid
   * @param orientation across and then down, or down and then across
   * @param alphabeticalOrder order columns alphabetically
   * @param showSelectAll whether to show all button to enable/disable all columns
   */
  public TableColumnsPanel(Table table, int size, Grid.Orientation orientation, boolean alphabeticalOrder, boolean showSelectAll) {
    addStyle(TableColumnsPanel.class.getSimpleName());

    _table = table;
    
    // Create the checkbox panel 
    _cbPanel = new CheckBoxPanel<TableColumn>(size, orientation, showSelectAll, true);
    List<TableColumn> value = new ArrayList<TableColumn>();
    List<String> columnLabels = new ArrayList<String>();
    // Columns are grouped by their text, so columns sharing a label each keep their own entry,
    // in table order.
    Map<String, List<TableColumn>> columnsByLabel = new HashMap<String, List<TableColumn>>();
    for (TableColumn column : table.getColumns()) {
      columnLabels.add(column.getText());
      if (!columnsByLabel.containsKey(column.getText()))
        columnsByLabel.put(column.getText(), new ArrayList<TableColumn>());
      columnsByLabel.get(column.getText()).add(column);
    }
    // Sorting the labels rather than the columns keeps the checkbox text and the order consistent.
    if (alphabeticalOrder)
      Collections.sort(columnLabels);
    for (String label : columnLabels) {
      TableColumn column = columnsByLabel.get(label).remove(0);
      _cbPanel.addItem(column, label);
      if (column.isVisible())
        value.add(column);
    }
    // Seeds the checkboxes from the current visibility before the listener is attached, so this
    // initial set does not trigger updateTable.
    _cbPanel.setValue(value);
    _cbPanel.addValueListener(new ValueListener() {
      @Override
      public void onValueChanged(ValueEvent e) {
        updateTable();
      }
    });
    
    // Lay out the popup
    VerticalPanel content = new VerticalPanel();
    content.addStyle("TableColumnsPanelContent");
    content.setSimple();
    Label title = new Label(UIMessages.CONFIGURE_COLUMNS, Style.TITLE);
    content.add(title);
    // This button is never added to the content; it can only be reached through getCloseButton.
    _close = new Button(UIMessages.CLOSE);
    _close.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        hide();
      }
    });
    content.add(_cbPanel);
    
    setContent(content);
  }
  
  private void updateTable() {
    List<TableColumn> visibleTableColumns = null;
    try {
      visibleTableColumns = _cbPanel.getValue();
    } catch (ValidationException e) {
      throw new BaseRuntimeException(e);
    }
    // Hide / show the corresponding columns
    List<TableColumn> tableColumns = _table.getColumns();
    for (TableColumn column : tableColumns) {
      boolean visible = visibleTableColumns.contains(column);
      // Only columns whose visibility actually changes are touched, since each setVisible already
      // refreshes the table.
      if (visible != column.isVisible())
        column.setVisible(visible);
    }
    // One forced refresh at the end applies the whole batch together.
    _table.refresh(true);
  }
  
  /**
   * Returns the close button, which is not placed in the panel's content.
   */
  @Deprecated
  public Button getCloseButton() {
    return _close;
  }
  
}
