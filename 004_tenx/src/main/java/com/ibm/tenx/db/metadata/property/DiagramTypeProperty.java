/*
 * Required "type" property of diagrams, backed by the DiagramType enum, with ENTITY as the
 * default. The editor field is preset to the repository-aware default, and an attribute value is
 * read with Enum.valueOf.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.DiagramType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.Field;

/**
 * <p>
 * The property for specifying the diagram type for a diagram.
 * 
 */

public class DiagramTypeProperty extends EnumProperty<DiagramType> {

  public DiagramTypeProperty() {
    super(MetadataType.DIAGRAM, "type", MetadataMessages.TYPE, true);
    setDefault(DiagramType.ENTITY);
  }

  public synchronized Field<DiagramType> createField(MetadataRepository repository) {
    EnumField<DiagramType> field = new EnumField<DiagramType>(getLabel(), isRequired(),
        DiagramType.class);
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    // The field starts on whatever getDefault(repository) returns instead of being empty.
    field.setValue(getDefault(repository));
    return field;
  }

  public DiagramType toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
      throws BaseException {
    // Unlike DateStyleProperty there is no null check here. Enum.valueOf throws
    // NullPointerException for a missing value and IllegalArgumentException for an unknown name
    // such as lower-case "entity".
    return DiagramType.valueOf(attribute.getValue());
  }

  public DiagramType toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }
}
