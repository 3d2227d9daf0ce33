/*
 * Abstract base that fixes a MetadataProperty's value type to an enum; its constructor passes its
 * arguments straight through.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataType;

/**
 * <p>
 * Base class for enum-valued metadata properties.
 * 
 */
public abstract class EnumProperty<E extends Enum<?>> extends MetadataProperty<E> {

  public EnumProperty(MetadataType type, String name, Message label, boolean required) {
    super(type, name, label, required);
  }

}
