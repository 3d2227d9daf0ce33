/*
 * Renders a cell as empty when the row is an entity whose definition does not declare the column's
 * attribute, and otherwise defers to the default renderer.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.table.DefaultTableCellRenderer;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

public class EntityTableCellRenderer extends DefaultTableCellRenderer {
  /**
   * Creates an EntityTableCellRenderer for the specified table.
   *
   * @param table the table
   */
  public EntityTableCellRenderer(Table table) {
    super(table);
  }

  @Override
  public Object render(TableRow row, TableColumn column) {
    // Rows that are not entities skip this check and always go to the default renderer.
    if ((row instanceof Entity) && !((Entity) row).getDefinition().declaresAttribute(column.getName())) {
      return null;
    }

    return super.render(row, column);
  }
}
