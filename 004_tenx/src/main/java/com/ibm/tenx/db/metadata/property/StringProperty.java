/*
 * Describes a string-valued metadata property that is read directly from an XML attribute and
 * edited through a StringField. All the shorter constructors funnel into the full one, supplying a
 * length of 100 and a null format, editor type and default where the caller gives none. The
 * constructor picks the editor style from the length when none is given. createField then builds a
 * new field from the stored length, format, editor type and placeholder.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;

import java.text.Format;

public class StringProperty extends MetadataProperty<String> {
  private int _length;
  private Format _format;
  private StringField.EditorType _editorType;
  private Message _placeholder;

  public StringProperty(MetadataType type, String name, Message label, boolean required) {
    // A length of 100 sits at the boundary, so these 100-character properties get a text box
    // rather than a text area.
    this(type, name, null, label, required, 100, null, null, null);
  }

  public StringProperty(MetadataType type, String name, Message label, boolean required,
      int length) {
    this(type, name, null, label, required, length, null, null, null);
  }

  public StringProperty(MetadataType type, String name, Message label, boolean required,
      int length, Format format) {
    this(type, name, null, label, required, length, format, null, null);
  }

  public StringProperty(MetadataType type, String name, Message group, Message label,
      boolean required) {
    this(type, name, group, label, required, 100, null, null, null);
  }

  public StringProperty(MetadataType type, String name, Message group, Message label,
      boolean required, StringField.EditorType editorType) {
    this(type, name, group, label, required, 100, null, editorType, null);
  }

  public StringProperty(MetadataType type, String name, Message group, Message label,
      boolean required, int length, Format format, StringField.EditorType editorType,
      String defaultValue) {
    super(type, name, label, required);
    _length = length;
    _format = format;
    _editorType = editorType;
    // Without an explicit editor type, the length decides: for example, a length of 100 gives
    // TEXT_BOX and 101 gives TEXT_AREA.
    if (_editorType == null) {
      if (_length > 100) {
        _editorType = StringField.EditorType.TEXT_AREA;
      } else {
        _editorType = StringField.EditorType.TEXT_BOX;
      }
    }
    setGroup(group);
    // The shorter constructors pass null here, so those properties start with no default value.
    setDefault(defaultValue);
  }

  @Override
  public String toValue(MetadataElement parent, MetadataElement e,
      Attribute attribute) {
    return attribute.getValue();
  }

  @Override
  public Field<String> createField(MetadataRepository repository) {
    // A new field is built on every call from the current settings, so later calls to
    // setEditorType or setPlaceholder change only fields created afterwards.
    StringField field = new StringField(getLabel(), isRequired(), _length,
        _editorType);
    field.setDescription(getDescription());
    // Format and placeholder are applied only when set, so a null leaves whatever the StringField
    // itself does.
    if (_format != null) {
      field.setFormat(_format);
    }
    field.setNullText(getNullText());
    if (_placeholder != null) {
      field.setPlaceholder(_placeholder);
    }
    return field;
  }

  @Override
  public String toValue(MetadataElement parent, MetadataElement e,
      Element child) {
    // Only the attribute form is supported; a value stored as a nested element cannot be read by
    // this property.
    throw new UnsupportedOperationException();
  }

  public void setEditorType(StringField.EditorType editorType) {
    _editorType = editorType;
  }

  public void setPlaceholder(Message placeholder) {
    _placeholder = placeholder;
  }
}
