/*
 * Defines the required "type" property of an operation. Because OPERATION shares its registry with
 * ACTION and SERVICE, the property can also be found under those types. Values come only from an
 * attribute, resolved by valueOf, and the element form throws. The editor is a single-select field
 * of the four service types.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.misc.InvalidItemMode;

/**
 * Service type
 */
public class ServiceTypeProperty extends MetadataProperty<ServiceType> {
  /**
   * Constructor
   */
  public ServiceTypeProperty() {
    super(MetadataType.OPERATION, "type", MetadataMessages.TYPE, true);
  }

  @Override
  public ServiceType toValue(MetadataElement parent, MetadataElement child, Attribute attr) {
    // The attribute text must name a ServiceType constant exactly.
    return ServiceType.valueOf(attr.getValue());
  }

  @Override
  public ServiceType toValue(MetadataElement parent, MetadataElement child, Element element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<ServiceType> createField(MetadataRepository repo) {
    SingleSelectField<ServiceType> field = new SingleSelectField<ServiceType>(getLabel(),
        isRequired());
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    field.setInvalidItemMode(InvalidItemMode.ADD);
    // Items are added in the order CREATE, DELETE, READ, UPDATE, which is the order in which they
    // are listed.
    field.addItem(ServiceType.CREATE, MetadataMessages.CREATE);
    field.addItem(ServiceType.DELETE, MetadataMessages.DELETE);
    field.addItem(ServiceType.READ, MetadataMessages.READ);
    field.addItem(ServiceType.UPDATE, MetadataMessages.UPDATE);

    return field;
  }
}
