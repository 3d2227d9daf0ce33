/*
 * An abstract base for metadata properties whose value is of type E, adding nothing beyond the
 * MetadataProperty constructor.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataType;

public abstract class MetadataElementProperty<E>
  extends MetadataProperty<E>
{
  protected MetadataElementProperty(MetadataType owningType, String name, Message label, boolean required)
  {
    super(owningType, name, label, required);
  }
}
