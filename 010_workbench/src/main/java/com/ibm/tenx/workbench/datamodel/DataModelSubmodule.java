/*
 * Data-model module of the workbench, with a title and a table icon. Its content is a
 * TableDefinitionTable over the shared repository, refreshed before it is returned so it has rows
 * when first shown.
 */
package com.ibm.tenx.workbench.datamodel;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class DataModelSubmodule extends Module
{
  public DataModelSubmodule()
  {
    super(WorkbenchMessages.DATA_MODEL);
    setIcon(IconDefinition.TABLE_TABLES);
  }

  protected Component createContent()
  {
    TableDefinitionTable table = new TableDefinitionTable();
    table.refresh();
    return table;
  }
}
