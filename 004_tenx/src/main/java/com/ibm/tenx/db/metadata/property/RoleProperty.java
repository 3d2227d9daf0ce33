/*
 * Defines the optional "inherits-from" property of a role, whose value is another role definition
 * found by key. The editor is a list box of all the repository's roles in sorted order, with NONE
 * as the null text. Attribute values are resolved through the repository of the role being read,
 * and the element form throws.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inherits from
 */
public class RoleProperty extends MetadataProperty<RoleDefinition> {
  /**
   * Constructor
   */
  public RoleProperty() {
    super(MetadataType.ROLE, "inherits-from", MetadataMessages.INHERITS_FROM, false);
    setNullText(UIMessages.NONE);
  }

  @Override
  public Field<RoleDefinition> createField(MetadataRepository repo) {
    SingleSelectField<RoleDefinition> field = new SingleSelectField<RoleDefinition>(getLabel(),
        isRequired(), SingleSelectField.EditorType.LIST_BOX, UIMessages.NONE);
    field.setDescription(getDescription());

    List<RoleDefinition> roles = new ArrayList<RoleDefinition>();
    // Copies the repository's roles into a new list so they can be sorted; repo must not be null
    // here.
    for (RoleDefinition role : repo.getRoles()) {
      roles.add(role);
    }

    Collections.sort(roles, new DefaultComparator());

    for (RoleDefinition role : roles) {
      field.addItem(role);
    }

    field.setNullText(getNullText());

    return field;
  }

  @Override
  public RoleDefinition toValue(MetadataElement parent, MetadataElement role, Attribute attr)
      throws BaseException {
    String roleName = attr.getValue();
    MetadataRepository repo = role.getRepository();
    // The attribute text is the key of the inherited role, and the repository comes from the role
    // element itself, not from parent.
    RoleDefinition inheritsFrom = (RoleDefinition) repo.findByKey(MetadataType.ROLE, roleName);
    return inheritsFrom;
  }

  @Override
  public RoleDefinition toValue(MetadataElement parent, MetadataElement child,
      Element element) throws BaseException {
    throw new UnsupportedOperationException();
  }
}
