package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.Field;

/**
 * <p>
 * Defines a generic boolean property. The default value is assumed to be null or false unless
 * specified otherwise. A boolean property supports the following values: 
 * 
 * <ul>
 *   <li><code>true</code></li>
 *   <li><code>false</code></li>
 * </ul>
 * <p>
 * All boolean properties are considered optional. The semantics of null is <em>false</em>.
 * 
 */
public class BooleanProperty extends MetadataProperty<Boolean> {

  public BooleanProperty(MetadataType type, String name, Message label) {
    this(type, name, label, false);
  }

  public BooleanProperty(MetadataType type, String name, Message label, boolean def) {
    this(type, name, null, label, def);
  }
  
  /**
   * Boolean properties are always optional; def is the value assumed when the attribute is absent.
   */
  public BooleanProperty(MetadataType type, String name, Message group, Message label, boolean def) {
    super(type, name, label, false);
    setGroup(group);
    setDefault(def);
  }

  public Field<Boolean> createField(MetadataRepository repository) {
    BooleanField field = new BooleanField(getLabel());
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    // The raw cast is needed because BooleanField is not declared as a Field<Boolean>.
    return (Field) field;
  }

  /**
   * Only "true", ignoring case and surrounding whitespace, gives true. Null, "yes", "1" and
   * anything else give false, never null.
   */
  public Boolean toValue(MetadataElement parent, MetadataElement e, Attribute attribute) {
    String s = attribute.getValue();
    return (s != null && s.trim().equalsIgnoreCase("true"));
  }

  public Boolean toValue(MetadataElement parent, MetadataElement e, Element element) {
    throw new UnsupportedOperationException();
  }
}
