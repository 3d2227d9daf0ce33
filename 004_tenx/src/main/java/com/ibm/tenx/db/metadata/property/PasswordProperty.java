package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;

/**
 * Password property
 */
public class PasswordProperty extends StringProperty {
  /**
   * Constructor
   *
   * @param type owner type
   * @param name name
   * @param label label
   * @param required required
   */
  public PasswordProperty(MetadataType type, String name, Message label, boolean required) {
    super(type, name, label, required);
  }

  @Override
  public Field<String> createField(MetadataRepository repo) {
    // Passwords get a password editor with a 100-character limit in place of the plain string
    // editor.
    return new StringField(getLabel(), isRequired(), 100, StringField.EditorType.PASSWORD);
  }
}
