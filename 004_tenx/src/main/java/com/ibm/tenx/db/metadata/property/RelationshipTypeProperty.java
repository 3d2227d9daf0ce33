/*
 * Defines the optional "relationship-type" attribute property, which defaults to
 * RelationshipType.DEFAULT. Values are read only from an XML attribute, and the element form
 * throws. The editor is a horizontal radio-button group offering DEFAULT, PRIVATELY_OWNED and
 * SHARED, preset to DEFAULT.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

/**
 * Relationship type
 */
public class RelationshipTypeProperty extends MetadataProperty<RelationshipType> {
  /**
   * Constructor
   */
  public RelationshipTypeProperty() {
    super(MetadataType.ATTRIBUTE, "relationship-type", MetadataMessages.RELATIONSHIP_TYPE, false);
    setDefault(RelationshipType.DEFAULT);
  }

  @Override
  public RelationshipType toValue(MetadataElement parent, MetadataElement child,
      Attribute attr) {
    String relationshipType = StringUtil.toString(attr.getValue());
    // A missing attribute value maps to DEFAULT rather than failing.
    if (relationshipType == null) {
      return RelationshipType.DEFAULT;
    }
    // Otherwise the text is resolved by name through valueOf, so "SHARED" yields SHARED.
    return RelationshipType.valueOf(relationshipType);
  }

  @Override
  public RelationshipType toValue(MetadataElement parent, MetadataElement child,
      Element element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Field<RelationshipType> createField(MetadataRepository repo) {
    // The second argument is false whatever isRequired() returns; the preset value below still
    // starts the field with DEFAULT selected.
    SingleSelectField<RelationshipType> field = new SingleSelectField<RelationshipType>(getLabel(),
        false, SingleSelectField.EditorType.RADIO_BUTTONS);
    field.addItem(RelationshipType.DEFAULT, UIMessages.DEFAULT);
    field.addItem(RelationshipType.PRIVATELY_OWNED, MetadataMessages.PRIVATELY_OWNED);
    field.addItem(RelationshipType.SHARED, MetadataMessages.SHARED);
    field.setDescription(MetadataMessages.RELATIONSHIP_TYPE_DESCRIPTION);
    field.setValue(RelationshipType.DEFAULT);
    field.setRadioButtonPanelLayout(RadioButtonPanel.RadioButtonLayout.HORIZONTAL);
    // The horizontal layout is given a fixed width and bottom margin.
    field.setWidth(325);
    field.setMarginBottom(10);

    return field;
  }
}
