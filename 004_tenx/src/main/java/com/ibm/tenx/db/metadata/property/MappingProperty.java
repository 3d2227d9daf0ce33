/*
 * Defines the required "mapping" string property of attributes, which shows the UNMAPPED message
 * when it has no value.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataType;

public class MappingProperty
  extends StringProperty
{
  public MappingProperty()
  {
    super(MetadataType.ATTRIBUTE, "mapping", MetadataMessages.MAPPING, true);
    setNullText(MetadataMessages.UNMAPPED);
  }
}
