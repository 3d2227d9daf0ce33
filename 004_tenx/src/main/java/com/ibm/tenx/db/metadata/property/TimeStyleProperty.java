/*
 * Defines the required "timeStyle" property of ATTRIBUTE elements, typed as the TimeStyle enum and
 * defaulting to TimeStyle.DEFAULT. The stored attribute text is read as an enum constant name. The
 * editor is an EnumField over TimeStyle.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

public class TimeStyleProperty extends MetadataProperty<TimeStyle> {
  public TimeStyleProperty() {
    super(MetadataType.ATTRIBUTE, "timeStyle", MetadataMessages.FORMAT, true);
    setDefault(TimeStyle.DEFAULT);
  }

  @Override
  public TimeStyle toValue(
      MetadataElement parent, MetadataElement e, Attribute attribute) {
    String timeStyle = StringUtil.toString(attribute.getValue());
    // A null result from StringUtil.toString maps to DEFAULT. Any other text must be an exact
    // constant name, otherwise valueOf throws IllegalArgumentException.
    if (timeStyle == null) {
      return TimeStyle.DEFAULT;
    }
    return TimeStyle.valueOf(timeStyle);
  }

  @Override
  public TimeStyle toValue(MetadataElement parent, MetadataElement e,
      Element element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<TimeStyle> createField(MetadataRepository repository) {
    EnumField<TimeStyle> field = new EnumField<TimeStyle>(getLabel(), isRequired(),
        TimeStyle.class);

    field.setDescription(getDescription());
    // No placeholder entry is shown because the property is required and always has a default.
    field.setDisplayPlaceholder(false);
    return field;
  }
}
