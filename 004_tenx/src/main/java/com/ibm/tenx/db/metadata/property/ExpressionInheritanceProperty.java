/*
 * Defines the required "inheritance" property of role permissions, whose value is an
 * ExpressionInheritance constant that defaults to AND. The value is read only from an XML
 * attribute, by exact constant name, and createField builds an enum drop-down for editing it.
 * Reading the value from a child element is not supported and throws.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class ExpressionInheritanceProperty
  extends EnumProperty<ExpressionInheritance>
{
  public ExpressionInheritanceProperty()
  {
    super(MetadataType.ROLE_PERMISSION, "inheritance", MetadataMessages.INHERITANCE, true);
    setDefault(ExpressionInheritance.AND);
  }

  @Override
  public synchronized Field<ExpressionInheritance> createField(MetadataRepository mr)
  {
    EnumField<ExpressionInheritance> field = new EnumField<ExpressionInheritance>(getLabel(), isRequired(), ExpressionInheritance.class);
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    return field;
  }

  @Override
  public ExpressionInheritance toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
    throws BaseException
  {
    // Enum.valueOf matches the constant name exactly and is case-sensitive, so "AND" parses but
    // "and" throws IllegalArgumentException. A null value throws NullPointerException.
    return ExpressionInheritance.valueOf(attribute.getValue());
  }

  @Override
  public ExpressionInheritance toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException
  {
    throw new UnsupportedOperationException();
  }
}
