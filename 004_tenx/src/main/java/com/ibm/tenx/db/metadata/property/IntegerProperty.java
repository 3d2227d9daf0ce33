/*
 * Describes a metadata property holding an Integer, with an optional group and default value.
 * Values are read only from an XML attribute and parsed as decimal integers. createField builds an
 * IntegerField that carries the property's label, required flag, description and null text.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.IntegerField;

public class IntegerProperty
  extends MetadataProperty<Integer>
{
  public IntegerProperty(MetadataType owningType, String name, Message label, boolean required)
  {
    // The short form leaves both the group and the default null.
    this(owningType, name, null, label, required, null);
  }

  public IntegerProperty(MetadataType owningType,
    String name,
    Message group,
    Message label,
    boolean required,
    Integer defaultValue)
  {
    super(owningType, name, label, required);
    setGroup(group);
    setDefault(defaultValue);
  }

  @Override
  public Integer toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
  {
    // For example, "12" gives 12, while non-numeric text such as "abc", or a value beyond the int
    // range, throws NumberFormatException.
    return Integer.parseInt(attribute.getValue());
  }

  @Override
  public Integer toValue(MetadataElement parent, MetadataElement e, Element child)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Field<Integer> createField(MetadataRepository mr)
  {
    IntegerField field = new IntegerField(getLabel(), isRequired());
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    return (Field)field;
  }
}
