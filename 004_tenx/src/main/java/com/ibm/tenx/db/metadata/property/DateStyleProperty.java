/*
 * Reads the required "dateStyle" attribute as a DateStyle constant, with DEFAULT as the default,
 * and edits it in an enum field with the placeholder turned off.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

/**
 * <p>
 * The property for specifying a date style.
 * 
 */
public class DateStyleProperty extends MetadataProperty<DateStyle> {

  public DateStyleProperty() {
    super(MetadataType.ATTRIBUTE, "dateStyle", MetadataMessages.FORMAT, true);
    setDefault(DateStyle.DEFAULT);
  }

  /**
   * The converted value, not the raw attribute text, is what gets checked and passed to valueOf.
   */
  public DateStyle toValue(MetadataElement parent, MetadataElement e, Attribute attribute) {
    String dateStyle = StringUtil.toString(attribute.getValue());
    // A value that converts to null gives DEFAULT instead of failing in valueOf.
    if (dateStyle == null){
      return DateStyle.DEFAULT;
    } else {
      // Constant names are matched case-sensitively, and an unknown name throws
      // IllegalArgumentException from Enum.valueOf.
      return DateStyle.valueOf(dateStyle);
    }
  }
  
  public DateStyle toValue(MetadataElement parent, MetadataElement e, Element element) {
    throw new UnsupportedOperationException();
  }

  public Field<DateStyle> createField(MetadataRepository repository) {
    EnumField<DateStyle> field = new EnumField<DateStyle>(getLabel(), isRequired(),
      DateStyle.class);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    return field;
  }

}
