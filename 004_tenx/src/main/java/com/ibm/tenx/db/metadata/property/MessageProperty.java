/*
 * A string property for message text, where both constructors pass a field width to
 * StringProperty.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataType;

public class MessageProperty
  extends StringProperty
{
  public MessageProperty(MetadataType owningType, String name, Message label, boolean required)
  {
    // Without an explicit width, 100 is used.
    super(owningType, name, label, required, 100);
  }

  public MessageProperty(MetadataType owningType, String name, Message label, boolean required, int width)
  {
    super(owningType, name, label, required, width);
  }
}
