package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MappingType;

/**
 * Represents an unmapped attribute. It has no inputs, accepts anything in validate, and getValue
 * always returns an UNMAPPED mapping with a null mapping string.
 */
class UnmappedMappingEditor extends AbstractAttributeMappingEditor
{
  private AttributeDefinition _attribute;

  UnmappedMappingEditor(AttributeMapping value)
  {
    _attribute = value.getAttribute();
  }

  @Override
  void validate() throws ValidationException
  {
  }

  @Override
  AttributeMapping getValue()
  {
    return new AttributeMapping(_attribute, MappingType.UNMAPPED, null);
  }
}
