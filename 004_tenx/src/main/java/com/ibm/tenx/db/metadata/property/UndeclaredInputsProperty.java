/*
 * Defines the required "undeclared-inputs" property of OPERATION elements, typed as the
 * UndeclaredInputs enum and defaulting to IGNORE. It is read from the attribute by exact constant
 * name. It is edited as four radio buttons, each labelled with its own message.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.UndeclaredInputs;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

public class UndeclaredInputsProperty extends MetadataProperty<UndeclaredInputs> {
  public UndeclaredInputsProperty() {
    super(MetadataType.OPERATION, "undeclared-inputs", MetadataMessages.UNDECLARED_INPUTS, true);
    setDefault(UndeclaredInputs.IGNORE);
  }

  @Override
  public UndeclaredInputs toValue(
      MetadataElement parent, MetadataElement e, Attribute attribute) {
    // Unlike TimeStyleProperty, there is no fallback here: unknown text throws
    // IllegalArgumentException and a null value throws NullPointerException from valueOf.
    return UndeclaredInputs.valueOf(attribute.getValue());
  }

  @Override
  public UndeclaredInputs toValue(MetadataElement parent, MetadataElement e,
      Element element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<UndeclaredInputs> createField(MetadataRepository repository) {
    SingleSelectField<UndeclaredInputs> field =
        new SingleSelectField<>(getLabel(), isRequired(), SingleSelectField.EditorType.RADIO_BUTTONS);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    // The radio buttons appear in the order they are added.
    field.addItem(UndeclaredInputs.IGNORE, MetadataMessages.SILENTLY_IGNORE_THEM);
    field.addItem(UndeclaredInputs.THROW, MetadataMessages.THROW_AN_EXCEPTION);
    field.addItem(UndeclaredInputs.PROCESS_IGNORE, MetadataMessages.PROCESS_INPUTS_IGNORE);
    field.addItem(UndeclaredInputs.PROCESS_THROW, MetadataMessages.PROCESS_INPUTS_THROW);
    return field;
  }
}
