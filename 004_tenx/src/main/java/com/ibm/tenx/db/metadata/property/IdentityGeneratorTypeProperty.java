/*
 * Defines the required "identity-generator-type" property of entities, holding an
 * IdentityGeneratorType constant with NATIVE registered as its default. It is read from an XML
 * attribute by exact constant name. createField builds an enum drop-down that is pre-filled with
 * the default for the given repository. Reading the value from a child element is not supported.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.IdentityGeneratorType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class IdentityGeneratorTypeProperty
  extends EnumProperty<IdentityGeneratorType>
{
  public IdentityGeneratorTypeProperty()
  {
    super(MetadataType.ENTITY, "identity-generator-type", MetadataMessages.IDENTITY_GENERATION, true);
    setDefault(IdentityGeneratorType.NATIVE);
  }

  @Override
  public synchronized Field<IdentityGeneratorType> createField(MetadataRepository mr)
  {
    EnumField<IdentityGeneratorType> field = new EnumField<IdentityGeneratorType>(getLabel(), isRequired(), IdentityGeneratorType.class);
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    // Pre-selects the value returned by getDefault(mr), for which the constructor registered
    // NATIVE, so a new form starts with a choice already made.
    field.setValue(getDefault(mr));
    return field;
  }

  @Override
  public IdentityGeneratorType toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
    throws BaseException
  {
    return IdentityGeneratorType.valueOf(attribute.getValue());
  }

  @Override
  public IdentityGeneratorType toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException
  {
    throw new UnsupportedOperationException();
  }
}
