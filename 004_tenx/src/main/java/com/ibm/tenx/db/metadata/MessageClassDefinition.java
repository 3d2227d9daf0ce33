/*
 * Models a message class as a metadata element with three string properties: a class name, a
 * display name and an optional superclass name. Each accessor reads or writes one static property
 * descriptor through MetadataElement.getValue and setValue. Storage, defaults, override tracking
 * and XML cache invalidation therefore all come from the base class.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.StringProperty;

public class MessageClassDefinition extends MetadataElement {

  /**
   * Stored under the XML attribute "class-name" and given a JavaIdentifierFormat; the superclass
   * property below reuses the same label for its format.
   */
  public static final StringProperty CLASS_NAME = new StringProperty(MetadataType.MESSAGE_CLASS,
      "class-name", MetadataMessages.CLASS_NAME, true, 100, new JavaIdentifierFormat(
          MetadataMessages.CLASS_NAME));

  public static final StringProperty NAME = new StringProperty(MetadataType.MESSAGE_CLASS, "name",
      MetadataMessages.NAME, true);

  public static final StringProperty SUPERCLASS_NAME = new StringProperty(MetadataType.MESSAGE_CLASS,
      "superclass", MetadataMessages.SUPERCLASS, false, 100, new JavaIdentifierFormat(
          MetadataMessages.CLASS_NAME));

  public MessageClassDefinition(MetadataRepository repository) {
    super(MetadataType.MESSAGE_CLASS, repository);
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
  }

  public String getClassName() {
    return getValue(CLASS_NAME);
  }

  public void setClassName(String className) {
    setValue(CLASS_NAME, className);
  }

  public String getName() {
    return getValue(NAME);
  }

  public void setName(String name) {
    setValue(NAME, name);
  }

  public String getSuperclassName() {
    return getValue(SUPERCLASS_NAME);
  }

  public void setSuperclassName(String className) {
    setValue(SUPERCLASS_NAME, className);
  }

  @Override
  public String toString() {
    // Returns the name property rather than the key, so the base compareTo, which compares
    // toString results, orders message classes by name and treats a missing name as equal.
    return getName();
  }

}
