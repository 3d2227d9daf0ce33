/*
 * Defines an unlabelled, optional property of a caller-chosen element type whose value is a state
 * definition. It has no editor or element form, its attribute form yields null, and a value is
 * displayed as the state's key.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.ui.form.field.Field;

/**
 * State property
 */
public class StateProperty extends MetadataProperty<StateDefinition> {
  /**
   * Constructor
   *
   * @param type element type
   * @param name property name
   */
  public StateProperty(MetadataType type, String name) {
    // Registration throws if the name is already used for this type.
    super(type, name, null, false);
  }

  @Override
  public StateDefinition toValue(MetadataElement parent, MetadataElement child, Attribute attr)
      throws BaseException {
    return null;
  }

  @Override
  public StateDefinition toValue(MetadataElement parent, MetadataElement child, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<StateDefinition> createField(MetadataRepository repo) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString(Object value) {
    if (value == null) {
      return null;
    }

    // Non-null values must be StateDefinition instances; for example, a state with key "open" is
    // displayed as "open".
    return ((StateDefinition) value).getKey();
  }
}
