/*
 * Converts the required "role" attribute of attribute metadata to an AttributeRole, with NONE as
 * the default, and offers the roles in an enum field with the placeholder turned off.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

/**
 * <p>
 * Provides integration between attribute roles and metadata properties.
 * 
 */
public class AttributeRoleProperty extends MetadataProperty<AttributeRole> {

  public AttributeRoleProperty() {
    super(MetadataType.ATTRIBUTE, "role", MetadataMessages.ROLE, true);
    setDefault(AttributeRole.NONE);
  }

  public AttributeRole toValue(MetadataElement parent, MetadataElement e, Attribute attribute) {
    String roleName = StringUtil.toString(attribute.getValue());
    // The comparison ignores case, so "tenant" and "TENANT" both map to NONE, as does a value that
    // converts to null.
    if (roleName == null || roleName.equalsIgnoreCase("tenant")) {
      return AttributeRole.NONE;
    } else {
      // Uses the raw value, not roleName. Enum.valueOf is case-sensitive and throws
      // IllegalArgumentException for a name that is not a constant.
      return AttributeRole.valueOf(attribute.getValue());
    }
  }

  public AttributeRole toValue(MetadataElement parent, MetadataElement e, Element element) {
    throw new UnsupportedOperationException();
  }

  public Field<AttributeRole> createField(MetadataRepository repository) {
    EnumField<AttributeRole> field = new EnumField<AttributeRole>(getLabel(), isRequired(), AttributeRole.class);
    field.setDescription(getDescription());
    field.setDisplayPlaceholder(false);
    return field;
  }

}
