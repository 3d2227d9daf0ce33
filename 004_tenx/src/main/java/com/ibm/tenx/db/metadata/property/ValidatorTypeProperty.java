/*
 * Defines the required "type" property of VALIDATOR elements, typed as ValidatorType and
 * defaulting to REGULAR_EXPRESSION. The stored text is read by exact enum constant name. The
 * editor lists CUSTOM and REGULAR_EXPRESSION with message labels.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ValidatorType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

public class ValidatorTypeProperty extends MetadataProperty<ValidatorType> {
  public ValidatorTypeProperty() {
    super(MetadataType.VALIDATOR, "type", MetadataMessages.TYPE, true);
    setDefault(ValidatorType.REGULAR_EXPRESSION);
  }

  @Override
  public ValidatorType toValue(
      MetadataElement parent, MetadataElement e, Attribute attribute) {
    // Unknown or null text makes valueOf throw instead of falling back to the default.
    return ValidatorType.valueOf(attribute.getValue());
  }

  @Override
  public ValidatorType toValue(MetadataElement parent, MetadataElement e,
      Element element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<ValidatorType> createField(MetadataRepository repository) {
    SingleSelectField<ValidatorType> field = new SingleSelectField<ValidatorType>(
        getLabel(), isRequired());
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    // Only these two constants are offered, in this order.
    field.addItem(ValidatorType.CUSTOM, MetadataMessages.CUSTOM);
    field.addItem(ValidatorType.REGULAR_EXPRESSION, MetadataMessages.REGULAR_EXPRESSION);

    return field;
  }
}
