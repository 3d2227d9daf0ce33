package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.StringField;

/**
 * <p>
 * The default property value is unusual in that it exists to support any metadata property type.
 * This is useful for default values. But the datatype of the field can not be determined until
 * runtime.
 * 
 */
public class DefaultProperty extends MetadataProperty<String> {

  /**
   * Holds the raw default string for any type; it is interpreted later against the owning
   * attribute.
   */
  public DefaultProperty(MetadataType type) {
    super(type, "default", MetadataMessages.DEFAULT, false);
  }

  public String toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
      throws BaseException {
    return attribute.getValue();
  }

  public String toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }

  public Field<String> createField(MetadataRepository repository) {
    Field<String> field = new DefaultField();
    field.setDescription(getDescription());
    return field;
  }

  /**
   * A field whose editor and display depend on the attribute held by the enclosing Form, found by
   * walking up the component parents.
   */
  private static final class DefaultField extends Field<String> {

    private DefaultField() {
      super(MetadataMessages.DEFAULT, false);
    }

    public String getFormattedValue(String value) {
      if (value == null) {
        return super.getFormattedValue(value);
      }
      Component parent = getParent();
      while (parent != null) {
        if (parent instanceof Form) {
          // The enclosing form's data is the attribute whose default is being displayed
          AttributeDefinition attribute = (AttributeDefinition) ((Form) parent).getData();
          Object displayValue = attribute.toDisplayValue(value);
          // Falls back to plain formatting when the attribute gives no display value.
          return displayValue != null ? displayValue.toString() : super.getFormattedValue(value);
        } else {
          parent = parent.getParent();
        }
      }
      // Not inside any form, so the value is shown unformatted.
      return super.getFormattedValue(value);
    }

    protected FieldEditor<String> createEditor(EditMode mode) {
      Component parent = getParent();
      MetadataElement parentElement = null;
      while (parent != null) {
        if (parent instanceof Form) {
          parentElement = (MetadataElement) ((Form) parent).getData();
          break;
        }
        parent = parent.getParent();
      }

      // Without an enclosing form the attribute's type is unknown, so no editor can be built.
      if (parentElement == null) {
        throw new BaseRuntimeException("Could not determine what attribute to create field for!");
      }

      // If this attribute has a list of constrained values, then provide a list for just those
      // values.
      AttributeDefinition attribute = (AttributeDefinition) parentElement;
      if (!attribute.getConstrainedValues().isEmpty()) {
        // Constrained values store their code and show their display text, so only legal codes can
        // be chosen.
        ListBox<String> lb = new ListBox<String>(false, getPlaceholder());
        for (ConstrainedValue cv : attribute.getConstrainedValues()) {
          lb.addItem(cv.getCode(), cv.getDisplay());
        }
        return lb;
      }

      // Default is to provide a free form text entry field
      Type attributeType = attribute.getType();
      StringField.EditorType type = StringField.EditorType.TEXT_BOX;
      if (attributeType == SimpleType.BOOLEAN) {
        type = StringField.EditorType.CHECKBOX;
      }

      // Boolean attributes get a checkbox; every other type gets a text box of width 100.
      StringField field = new StringField(null, false, 100, type);
      return field.createEditor();
    }
  }
}
