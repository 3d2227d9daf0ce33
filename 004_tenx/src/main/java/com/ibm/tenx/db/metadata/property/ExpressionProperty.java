/*
 * Describes a metadata property whose value is an Expression, edited through an ExpressionField
 * rather than a plain input. The editor type given to the constructor is kept and applied to every
 * field that createField builds, and each field's dialog title is built from this property's
 * label. Reading the value from an XML attribute throws.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.app.ui.expression.ExpressionField;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;

public class ExpressionProperty
  extends MetadataProperty<Expression>
{
  /**
   * Chosen per property instance and passed unchanged to each ExpressionField.
   */
  private ExpressionField.EditorType _editorType;

  public ExpressionProperty(MetadataType owningType,
    String name,
    Message label,
    boolean required,
    ExpressionField.EditorType editorType)
  {
    super(owningType, name, label, required);
    _editorType = editorType;
  }

  @Override
  public Expression toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
    throws BaseException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Expression toValue(MetadataElement parent, MetadataElement e, Element element)
    throws BaseException
  {
    return null;
  }

  @Override
  public Field<Expression> createField(MetadataRepository mr)
  {
    ExpressionField field = new ExpressionField(null, isRequired(), null, _editorType);
    // The dialog title wraps this property's label in the EDIT_OBJECT message.
    field.setDialogTitle(UIMessages.EDIT_OBJECT.args(getLabel()));
    return field;
  }
}
