/*
 * Metadata element of the FIELD_GROUP type: its FIELDS list property holds FieldDefinition
 * children of the FIELD type, and NAME holds the group's name.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * Group definition
 * 
 */
public class FieldGroupDefinition extends MetadataElement {

  public static final ListProperty<FieldDefinition> FIELDS = new ListProperty<>(
      MetadataType.FIELD_GROUP, "fields", MetadataMessages.FIELDS, MetadataType.FIELD);
  public static final StringProperty NAME = new StringProperty(MetadataType.FIELD_GROUP,
      "name",
      MetadataMessages.NAME,
      true,
      100);

  public FieldGroupDefinition(MetadataRepository repository) {
    super(MetadataType.FIELD_GROUP, repository);
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
  }

}
