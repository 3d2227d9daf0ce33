/*
 * Table of stored configuration properties with name, tenant and value columns, built on the same
 * property definition as PropertyForm.
 */
package com.ibm.tenx.app.admin.config.ui.property;

import com.ibm.tenx.app.admin.config.model.Property;
import com.ibm.tenx.app.ui.table.EntityTable;

public class PropertyTable extends EntityTable {

  public PropertyTable() {
    super(Property.DEFINITION);

    addColumn(Property.NAME, true);
    addColumn(Property.TENANT);
    addColumn(Property.VALUE);
  }

}
