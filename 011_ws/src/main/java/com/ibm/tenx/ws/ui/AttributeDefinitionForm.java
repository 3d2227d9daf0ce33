/*
 * Form for viewing and editing an attribute definition's metadata, laid out as a general group, a
 * presentation group and, only for constrained attributes, a tab listing the allowed code/display
 * pairs. Each field is built from its metadata property against the default repository. setData
 * fills in missing column label and role values before binding, and titles the form with the
 * declaring class and attribute name once the definition is saved.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;

/**
 * Form used to edit attributes of any entity.
 */
class AttributeDefinitionForm extends Form {

  /**
   * The groups and the optional tab are added before setData, so binding fills fields that already
   * exist. Actions.NONE gives the form no action buttons.
   */
  public AttributeDefinitionForm(AttributeDefinition attributeDefn) {
    super(FormStyle.DEFAULT, Actions.NONE);

    addGeneralGroup();
    addPresentationGroup();

    if (attributeDefn.isConstrained()) {
      addTab(new ConstraintsTab());
    }

    setData(attributeDefn);
  }

  private void addGeneralGroup() {
    addGroup(UIMessages.GENERAL);

    // The raw MetadataProperty cast lets the generic helper accept each definition constant.
    addField((MetadataProperty) AttributeDefinition.NAME);
    addField((MetadataProperty) AttributeDefinition.TYPE);
    addField((MetadataProperty) AttributeDefinition.ROLE);
    addField((MetadataProperty) AttributeDefinition.ELEMENT_TYPE);
    addField((MetadataProperty) AttributeDefinition.DEFAULT);
    addField((MetadataProperty) AttributeDefinition.PART_OF_KEY);
    addField((MetadataProperty) AttributeDefinition.PART_OF_KEY_SEQUENCE);
    addField((MetadataProperty) AttributeDefinition.LENGTH);
    addField((MetadataProperty) AttributeDefinition.PRECISION);
    addField((MetadataProperty) AttributeDefinition.SCALE);
    addField((MetadataProperty) AttributeDefinition.DESCRIPTION);
  }

  private void addPresentationGroup() {
    // Unlike the general group, the presentation group passes 3 to addGroup.
    addGroup(UIMessages.PRESENTATION, 3);

    addField((MetadataProperty) AttributeDefinition.LABEL);
    addField((MetadataProperty) AttributeDefinition.EDITABLE);
    addField((MetadataProperty) AttributeDefinition.REQUIRED);
    addField((MetadataProperty) AttributeDefinition.COLUMN_LABEL);
    addField((MetadataProperty) AttributeDefinition.SEARCHABLE);
    addField((MetadataProperty) AttributeDefinition.SORTABLE);
    addField((MetadataProperty) AttributeDefinition.FIELD_TYPE);
    addField((MetadataProperty) AttributeDefinition.SHOW_BLANK_FOR_NULL);
    addField((MetadataProperty) AttributeDefinition.SHOW_PLACEHOLDER);
    addField((MetadataProperty) AttributeDefinition.FORMAT_TYPE);
    addField((MetadataProperty) AttributeDefinition.DATE_STYLE);
    addField((MetadataProperty) AttributeDefinition.TIME_STYLE);
    addField((MetadataProperty) AttributeDefinition.CURRENCY_ATTRIBUTE);
    addField((MetadataProperty) AttributeDefinition.CURRENCY_DATE_ATTRIBUTE);
  }

  /**
   * Each field is registered under the property's name, and its editor comes from the property
   * itself, created against the default metadata repository.
   */
  private void addField(MetadataProperty<?> property) {
    addField(property.getName(), property.createField(MetadataRepository.getDefault()));
  }

  /**
   * This writes into the definition it is given, not into a copy, so the filled-in defaults stay
   * on the attribute after the form closes.
   */
  @Override
  public void setData(FormData data) {
    AttributeDefinition attribute = (AttributeDefinition) data;

    // A missing column label takes the value of getLabel(false), so the field never shows blank
    // when a label exists.
    if (attribute.getValue((MetadataProperty) AttributeDefinition.COLUMN_LABEL) == null) {
      attribute.setValue((MetadataProperty) AttributeDefinition.COLUMN_LABEL, attribute.getLabel(false));
    }

    // A missing role becomes AttributeRole.NONE.
    if (attribute.getValue((MetadataProperty) AttributeDefinition.ROLE) == null) {
      attribute.setValue((MetadataProperty) AttributeDefinition.ROLE, AttributeRole.NONE);
    }

    // Defaults are set before the parent binds the data, so the fields show them.
    super.setData(data);

    // Only saved definitions get a title. For example, attribute "email" declared by class
    // Customer shows the attribute type label followed by " - Customer.email".
    if (attribute.getMetadataState() == MetadataState.SAVED) {
      setTitle(MetadataType.ATTRIBUTE.getLabel().translate()
          + " - "
          + attribute.getDeclaredBy().getSimpleClassName()
          + "."
          + attribute.getName());
    }
  }

  /**
   * The tab builds its table from whatever data the form holds when createContent runs.
   */
  private static final class ConstraintsTab extends Tab {
    private ConstraintsTab() {
      super(MetadataMessages.CONSTRAINTS);
    }

    @Override
    protected Component createContent() {
      Form form = getForm();
      AttributeDefinition attributeDefn = (AttributeDefinition) form.getData();

      return new AttributeConstraintsContent(attributeDefn);
    }
  }

  /**
   * The table has no actions and two columns, code and display, with one row for each constrained
   * value of the attribute.
   */
  private static final class AttributeConstraintsContent extends Table {
    private AttributeConstraintsContent(AttributeDefinition attributeDefn) {
      super(Actions.NONE, false);
      addColumn(ConstrainedValue.CODE.getName(), ConstrainedValue.CODE.getLabel());
      addColumn(ConstrainedValue.DISPLAY.getName(), ConstrainedValue.DISPLAY.getLabel());

      setRows(attributeDefn.getConstrainedValues());
    }
  }
}
