/*
 * Defines the required "field-type" property for a given owning metadata type. Its value is a
 * FieldType constant that defaults to FieldType.DEFAULT, and an empty value shows the DEFAULT
 * message. Values are read only from an XML attribute, parsed by exact constant name, and are
 * edited through an enum drop-down.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class FieldTypeProperty
  extends MetadataProperty<FieldType>
{
  public FieldTypeProperty(MetadataType owningType)
  {
    super(owningType, "field-type", MetadataMessages.FIELD_TYPE, true);
    setDefault(FieldType.DEFAULT);
    setNullText(MetadataMessages.DEFAULT);
  }

  @Override
  public FieldType toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
  {
    // Throws IllegalArgumentException if the text is not an exact FieldType constant name.
    return FieldType.valueOf(attribute.getValue());
  }

  @Override
  public FieldType toValue(MetadataElement parent, MetadataElement e, Element element)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<FieldType> createField(MetadataRepository mr)
  {
    EnumField<FieldType> field = new EnumField<FieldType>(getLabel(), isRequired(), FieldType.class);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    return field;
  }
}
