/*
 * Defines the required "formatType" property of attributes, holding a FormatType constant that
 * defaults to FormatType.DEFAULT. It is read only from an XML attribute and edited through an enum
 * drop-down.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.FormatType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class FormatTypeProperty
  extends MetadataProperty<FormatType>
{
  public FormatTypeProperty()
  {
    super(MetadataType.ATTRIBUTE, "formatType", MetadataMessages.FORMAT, true);
    setDefault(FormatType.DEFAULT);
  }

  @Override
  public FormatType toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
  {
    String formatName = StringUtil.toString(attribute.getValue());
    // When StringUtil.toString yields null, the property falls back to DEFAULT, because valueOf
    // would throw NullPointerException on null.
    if (formatName == null)
    {
      return FormatType.DEFAULT;
    }
    // Any other text must match a constant name exactly, or IllegalArgumentException is thrown.
    return FormatType.valueOf(formatName);
  }

  @Override
  public FormatType toValue(MetadataElement parent, MetadataElement e, Element element)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<FormatType> createField(MetadataRepository mr)
  {
    EnumField<FormatType> field = new EnumField<FormatType>(getLabel(), isRequired(), FormatType.class);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    return field;
  }
}
