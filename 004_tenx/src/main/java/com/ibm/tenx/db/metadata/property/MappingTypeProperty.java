/*
 * Defines the required "mapping-type" property of attributes, holding a MappingType constant that
 * is read only from an XML attribute by exact name and edited through an enum drop-down. Unlike
 * the other enum properties here, no default is registered, and an empty value shows the UNMAPPED
 * message.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class MappingTypeProperty
  extends MetadataProperty<MappingType>
{
  public MappingTypeProperty()
  {
    super(MetadataType.ATTRIBUTE, "mapping-type", MetadataMessages.MAPPING_TYPE, true);

    setNullText(MetadataMessages.UNMAPPED);
  }

  @Override
  public MappingType toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
  {
    // Throws IllegalArgumentException for text that is not an exact constant name, and
    // NullPointerException for null.
    return MappingType.valueOf(attribute.getValue());
  }

  @Override
  public MappingType toValue(MetadataElement parent, MetadataElement e, Element element)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<MappingType> createField(MetadataRepository mr)
  {
    EnumField<MappingType> field = new EnumField<MappingType>(getLabel(), isRequired(), MappingType.class);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    return field;
  }
}
