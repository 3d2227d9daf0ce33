/*
 * Describes the required "action" property of state-transition metadata as a MetadataProperty over
 * ActionDefinition. An action is written out as its key. Reading one from an attribute gives null,
 * while reading from a nested element or building an editor field throws
 * UnsupportedOperationException.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;

/**
 * <p>
 * Property for action definitions.
 * 
 */
public class ActionProperty extends MetadataProperty<ActionDefinition> {

  public ActionProperty() {
    super(MetadataType.STATE_TRANSITION, "action", MetadataMessages.ACTION, true);
  }

  public ActionDefinition toValue(MetadataElement parent, MetadataElement e, Attribute attribute) 
    throws BaseException {
    // The attribute is not read, so every call returns null.
    return null;
  }

  public ActionDefinition toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }

  public Field<ActionDefinition> createField(MetadataRepository repository) {
    throw new UnsupportedOperationException();
  }
  
  public String toString(Object data) {
    if (data == null) {
      return null;
    }
    
    // The cast means non-null data must be an ActionDefinition; any other type throws
    // ClassCastException.
    return ((ActionDefinition) data).getKey();
  }

}
