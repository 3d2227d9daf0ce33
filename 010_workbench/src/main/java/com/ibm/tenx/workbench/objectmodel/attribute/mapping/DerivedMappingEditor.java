/*
 * Edits a derived attribute mapping: the name of another attribute of the same declaring entity,
 * from which this one is derived. The text field is disabled, so the name is filled in through a
 * "..." button that opens an attribute selection dialog. validate checks that the named attribute
 * exists and has the same type, and also the same element type for sets. getValue wraps the name
 * as a DERIVED AttributeMapping.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.ui.misc.AttributeSelectionDialog;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

class DerivedMappingEditor extends AbstractAttributeMappingEditor
{
  /**
   * The type the attribute is declared with, compared with the derived attribute's type in
   * validate.
   */
  private Type _type;
  /**
   * Compared only when _type is SimpleType.SET.
   */
  private Type _elementType;
  private AttributeDefinition _attribute;
  private StringField _mapping;

  DerivedMappingEditor(AttributeMapping value, Type type, Type elementType)
  {
    _type = type;
    _elementType = elementType;
    _attribute = value.getAttribute();

    _mapping = new StringField(MetadataMessages.DERIVED_FROM, true, 1000,
        StringField.EditorType.TEXT_BOX);
    // Typing is turned off, so the value changes only through the selection button.
    _mapping.getEditor().getComponent().setEnabled(false);
    _mapping.setValue(value.getMapping());
    // The button lists attributes of the entity that declares this attribute, the same entity that
    // validate checks against.
    _mapping.setEditorTrailer(new AttributeSelectionButton(_mapping, _attribute
        .getDeclaredBy()));
    add(new FieldPanel((Field)_mapping, true));
  }

  @Override
  void validate() throws ValidationException
  {
    // The field's own validation runs first, before any lookup by name.
    _mapping.validate();

    String mapping = (String)_mapping.getValue();
    // Checked before getAttribute below, so the lookups that follow only run for a name the entity
    // declares.
    if(!_attribute.getDeclaredBy().declaresAttribute(mapping))
    {
      throw new ValidationException(MetadataMessages.DERIVED_ATTRIBUTE_DOES_NOT_EXIST
          .args(mapping));
    }

    Type derivedType = _attribute.getDeclaredBy().getAttribute(mapping).getType();
    // Compared by reference, so both attributes must hold the same Type instance.
    if(_type != derivedType)
    {
      throw new ValidationException(MetadataMessages.DERIVED_ATTRIBUTE_TYPE_DOES_NOT_MATCH_DECLARED_TYPE
          .args(derivedType.getClassName(), _type.getClassName()));
    }

    // For sets the element types must also match; two set attributes with different element types
    // fail with the element class names in the message.
    if(_type == SimpleType.SET)
    {
      Type derivedElementType = _attribute.getDeclaredBy().getAttribute(mapping).getElementType();
      if(_elementType != derivedElementType)
      {
        throw new ValidationException(MetadataMessages.DERIVED_ATTRIBUTE_TYPE_DOES_NOT_MATCH_DECLARED_TYPE
            .args(derivedElementType.getClassName(), _elementType.getClassName()));
      }
    }
  }

  @Override
  AttributeMapping getValue()
  {
    // Builds a new mapping from the field's current text on each call.
    return new AttributeMapping(_attribute, MappingType.DERIVED,
        (String)_mapping.getValue());
  }

  /**
   * Acts as its own action listener, to open the dialog, and its own window listener, to take the
   * result.
   */
  private static final class AttributeSelectionButton extends Button implements
      ActionListener, WindowListener
  {
    private StringField _mapping;
    private EntityDefinition _entityDefn;

    private AttributeSelectionButton(StringField mapping,
        EntityDefinition entityDefn)
    {
      super("...");

      _mapping = mapping;
      _entityDefn = entityDefn;

      addActionListener(this);
    }

    public void onActionPerformed(ActionEvent e)
    {
      AttributeSelectionDialog dialog = new AttributeSelectionDialog(
          _entityDefn, false, new DefaultAttributeFilter());
      // Registers this button, so windowClosed below receives the dialog's result.
      dialog.addListener(this);
      dialog.setVisible(true);
    }

    public void windowClosed(WindowEvent e)
    {
      // A cancelled dialog leaves the field as it was; a confirmed dialog with no attribute
      // selected clears it.
      if(!e.isCancelled())
      {
        Attribute attribute = ((AttributeSelectionDialog)e.getSource())
            .getSelectedAttribute();
        if(attribute == null)
        {
          _mapping.setValue(null);
        }
        else
        {
          _mapping.setValue(attribute.getName());
        }
      }
    }
  }
}
