package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.InvalidItemMode;

import java.util.List;

/**
 * The TablePageSize control allows users to control
 * the number of rows in a table. Unless it is set to be always visible, the
 * control is only shown while the table is paged, and, if the table supports
 * total rows, only when there is more than one page. The control automatically
 * updates the "page size" on the table.
 */
public class TablePageSize extends ListBox<Integer> {
  private Table _table;
  private boolean _alwaysVisible = false;

  public TablePageSize(Table table) {
    _table = table;
    _table.addListener(new TableListener() {
      public void tableChanged(TableEvent e) {
        doTableChanged();
      }
    });

    addDefaultItems();

    // IGNORE lets a table page size that is not in the list go through without error. The
    // selection is then left as it was.
    setInvalidItemMode(InvalidItemMode.IGNORE);

    setVisible(table.getPageSize() > 0);
    addValueListener(new ValueListener() {
      public void onValueChanged(ValueEvent e) {
        // Changing the page size also refreshes the table, so the new page size takes effect at
        // once.
        _table.setPageSize((Integer) e.getValue());
        _table.refresh();
      }
    });

    setAttribute(Component.AriaAttribute.LABEL, UIMessages.PAGE_SIZE.translate());
  }

  /**
   * Defines the page size choices that will be presented to the end
   * user
   * 
   * @param values - the various page sizes to display
   */
  public void setPageSizeChoices(int... values) {
    removeAllItems();
    for (int value : values) {
      addTranslatedItem(value);
    }
  }

  /**
   * Specifies that the page size control should always be visible on the user
   * interface. By default the page size control is only visible while the
   * table is paged.
   * 
   * @param alwaysVisible whether or not the control is always visible. (default is
   * false)
   */
  public void setPageSizeFieldsAlwaysVisible(boolean alwaysVisible) {
    _alwaysVisible = alwaysVisible;
    // Setting this back to false does not hide the control right away. It waits for the next table
    // change.
    if (_alwaysVisible) {
      setVisible(true);
    }
  }

  private void doTableChanged() {
    // Update the visibility of the control
    if (!_alwaysVisible) {
      if (_table.supportsTotalRows()) {
        setVisible((_table.getPageSize() > 0) && (_table.getPageCount() > 1));
      } else {
        setVisible(_table.getPageSize() > 0);
      }
    }

    // Make sure that the selected page size is reflected correctly
    if (isVisible()) {
      List<Integer> items = getItems();
      for (Integer item : items) {
        // Matched by equals on the boxed value, because the list holds Integer items.
        if ((item != null) && (item.equals(_table.getPageSize()))) {
          setSelectedItem(item);
          break;
        }
      }
    }
  }

  private void addDefaultItems() {
    removeAllItems();      
    setPageSizeChoices(10, 25, 50, 100);
  }

  private void addTranslatedItem(int value) {
    // Integer.MAX_VALUE stands for "all rows" and gets its own label.
    if (value == Integer.MAX_VALUE) {
      addItem(value, UIMessages.ALL_ROWS.args(value).translate());
    } else {
      addItem(value, UIMessages.X_ROWS.args(value).translate());
    }
  }
}
