/*
 * Defines an unlabelled, optional entity property, named by the caller, whose value is a service
 * definition. It offers no editor and no element form, and its attribute form yields null. A value
 * is displayed as the service's identifier id.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.form.field.Field;

/**
 * Service property of an entity
 */
public class ServiceProperty extends MetadataProperty<ServiceDefinition> {
  /**
   * Constructor
   *
   * @param name property name
   */
  public ServiceProperty(String name) {
    // The name must be unique among ENTITY properties, or registration throws.
    super(MetadataType.ENTITY, name, null, false);
  }

  @Override
  public Field<ServiceDefinition> createField(MetadataRepository repo) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ServiceDefinition toValue(MetadataElement parent, MetadataElement child, Attribute attr)
      throws BaseException {
    return null;
  }

  @Override
  public ServiceDefinition toValue(MetadataElement parent, MetadataElement child, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString(Object value) {
    if (value == null) {
      return null;
    }

    // Non-null values must be ServiceDefinition instances, or the cast fails.
    return ((ServiceDefinition) value).getIdentifier().getId();
  }
}
