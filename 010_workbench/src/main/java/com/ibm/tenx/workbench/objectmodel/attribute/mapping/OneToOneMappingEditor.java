/*
 * Reuses the many-to-one table editor unchanged and only labels the result it produces as a
 * one-to-one mapping.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.Type;

class OneToOneMappingEditor extends ManyToOneMappingEditor
{
  OneToOneMappingEditor(AttributeMapping value, Type type)
  {
    super(value, type);
  }

  @Override
  AttributeMapping getValue()
  {
    return new AttributeMapping(_attribute, MappingType.ONE_TO_ONE, _table.getMapping());
  }
}
