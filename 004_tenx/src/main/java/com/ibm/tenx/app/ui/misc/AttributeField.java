/*
 * Provides a form field whose value is an attribute, edited either through an AttributeLink popup
 * or through an AttributeListBox, as chosen by EditorType. The entity definition, filter and
 * invalid-item mode are stored on the field and passed to the editor when createEditor builds it.
 * Each setter also pushes its value to an editor that already exists, so settings take effect
 * whether they are made before or after the editor is created.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.misc.InvalidItemMode;

public class AttributeField extends Field<Attribute>
{
  public enum EditorType
  {
    HYPERLINK, LIST_BOX
  }

  private EditorType _editorType;
  private EntityDefinition _entityDefn;
  private AttributeFilter _filter = new DefaultAttributeFilter();
  private InvalidItemMode _invalidItemMode;

  public AttributeField(Object label, boolean required, EditorType editorType)
  {
    // With no entity definition, a hyperlink editor looks for one among its parent components when
    // it pops up.
    this(label, required, editorType, null, new DefaultAttributeFilter());
  }

  public AttributeField(Object label, boolean required, EditorType editorType,
      EntityDefinition entityDefn, AttributeFilter filter)
  {
    super(label, required);
    _entityDefn = entityDefn;
    _editorType = editorType;
    _filter = filter;
  }

  /**
   * Sets display mode to be used when the item selected is not in the item list
   */
  public void setInvalidItemMode(InvalidItemMode invalidItemMode)
  {
    _invalidItemMode = invalidItemMode;

    // Only a list-box editor takes the mode, and a null mode leaves an existing editor's mode as
    // it is.
    if (getEditor(false) instanceof ListBox && invalidItemMode != null)
    {
      ((ListBox<?>)getEditor()).setInvalidItemMode(invalidItemMode);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected FieldEditor<Attribute> createEditor(EditMode editMode)
  {
    FieldEditor<Attribute> editor = null;

    switch (_editorType)
    {
      case HYPERLINK:
        // The placeholder is what the editor shows while no attribute is chosen.
        editor = new AttributeLink(_entityDefn, getPlaceholder(), _filter);
        break;
      case LIST_BOX:
        editor = new AttributeListBox(_entityDefn, getPlaceholder(), _filter);
        // The stored mode is also applied here, because setInvalidItemMode may have run before any
        // editor existed.
        if (_invalidItemMode != null)
        {
          ((AttributeListBox)editor).setInvalidItemMode(_invalidItemMode);
        }
        break;
      default:
        throw new BaseRuntimeException();
    }

    return editor;
  }

  /**
   * Called when the underlying entity definition might have changed. Change its
   * value if necessary.
   */
  public void setEntityDefinition(EntityDefinition entityDefn)
  {
    _entityDefn = entityDefn;

    // When there is no editor yet, the definition is only stored for createEditor. An existing
    // AttributeLink also clears its value if that value is declared by a different definition.
    if (getEditor(false) != null)
    {
      if (getEditor() instanceof AttributeLink)
      {
        ((AttributeLink)getEditor()).setEntityDefinition(_entityDefn);
      }
      else if (getEditor() instanceof AttributeListBox)
      {
        ((AttributeListBox)getEditor()).setEntityDefinition(_entityDefn);
      }
      else
      {
        // An editor of any other class raises BaseRuntimeException.
        throw new BaseRuntimeException();
      }
    }
  }

  public void setFilter(AttributeFilter filter)
  {
    _filter = filter;

    // This follows the same pattern as setEntityDefinition: the filter is stored, and it is pushed
    // only to an existing link or list-box editor.
    if (getEditor(false) != null)
    {
      if (getEditor() instanceof AttributeLink)
      {
        ((AttributeLink)getEditor()).setFilter(_filter);
      }
      else if (getEditor() instanceof AttributeListBox)
      {
        ((AttributeListBox)getEditor()).setFilter(_filter);
      }
      else
      {
        throw new BaseRuntimeException();
      }
    }
  }
}
