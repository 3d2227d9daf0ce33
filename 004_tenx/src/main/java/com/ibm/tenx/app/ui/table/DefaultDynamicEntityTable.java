/*
 * Builds a table for a dynamic entity definition, titled with its name, with one column per
 * attribute. The identifying attribute, if any, is added first with the true flag. Without one,
 * each key attribute gets that flag instead. The FROM attribute gets no column.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.DynamicEntityDefinition;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

@SuppressWarnings("rawtypes")
public class DefaultDynamicEntityTable extends EntityTable {

  public DefaultDynamicEntityTable(DynamicEntityDefinition entityDefn) {
    super(entityDefn);
    setTitle(entityDefn.getName());

    Attribute identifyingAttribute = entityDefn.getIdentifyingAttribute();
    if (identifyingAttribute != null) {
      addColumn(identifyingAttribute, true);
    }

    for (Attribute attribute : entityDefn.getAttributes()) {
      // skip identifying attribute and the from attribute
      if ((attribute != identifyingAttribute) && (attribute != entityDefn.FROM)) {
        if ((identifyingAttribute == null) && attribute.isPartOfKey()) {
          addColumn(attribute, true);
        } else {
          addColumn(attribute);
        }
      }
    }
  }

  @Override
  public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
    super.primaryHyperlinkClicked(row, column);
  }
}
