/*
 * A fallback editor that edits any mapping as free text. The constructor works out the declaring
 * table and, for some mapping types, a referenced table. It then fills the text field's
 * placeholder with an example in the expected format. Each edit updates the dialog's status line
 * with the reserved-word check, and getValue returns the text with the original attribute and
 * mapping type.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.StringField;

class TemporaryMappingEditor extends AbstractAttributeMappingEditor implements ValueListener
{
  private AttributeMappingDialog _dialog;

  private StringField _mapping;

  private AttributeMapping _value;

  TemporaryMappingEditor(AttributeMappingDialog dialog, AttributeMapping value, Type type,
      Type elementType)
  {
    _dialog = dialog;
    _value = value;

    add(new Label("This is a temporary editor until a more specific one can be built."));

    _mapping = new StringField("Mapping", true, 255, StringField.EditorType.TEXT_BOX);
    _mapping.setValue(value.getMapping());
    _mapping.addValueListener(this);

    MappingType mappingType = value.getMappingType();
    AttributeDefinition attribute = value.getAttribute();
    // The declaring side of the mapping is always the calling attribute's
    // “this” table
    TableDefinition table = attribute.getDeclaredBy().getTable();
    // Set only for MANY_TO_MANY, ONE_TO_MANY (from the element type) and MANY_TO_ONE (from the
    // attribute type). It stays null for every other mapping type.
    TableDefinition referencedTable = null;

    if (mappingType != null)
    {
      switch (mappingType)
      {
      case MANY_TO_MANY:
      case ONE_TO_MANY:
        if (elementType != null && elementType instanceof EntityDefinition)
        {
          referencedTable = ((EntityDefinition)elementType).getTable();
        }
        break;
      case MANY_TO_ONE:
        if (type != null && type instanceof EntityDefinition)
        {
          referencedTable = ((EntityDefinition)type).getTable();
        }
        break;
      default:
        break;
      }
    }

    StringBuffer placeholder = new StringBuffer();
    if (mappingType != null)
    {
      switch (mappingType)
      {
      case BASIC:
      {
        placeholder.append("COLUMN_NAME");
        break;
      }

      case MANY_TO_ONE:
      {
        if (referencedTable == null)
        {
          // This example applies when the attribute type is not an entity.
          placeholder.append("FOREIGN_KEY=PRIMARY_KEY");
        }
        else
        {
          // Writes one pair per referenced primary key. For example, ORDERS referencing CUSTOMER
          // with key ID gives ORDERS.FOREIGN_KEY=CUSTOMER.ID.
          for (ColumnDefinition column : referencedTable.getPrimaryKeys())
          {
            if (placeholder.length() > 0)
            {
              placeholder.append(",");
            }
            if (table == null)
            {
              placeholder.append("FOREIGN_TABLE");
            }
            else
            {
              placeholder.append(table.getName());
            }
            placeholder.append(".FOREIGN_KEY=");
            placeholder.append(referencedTable.getName());
            placeholder.append(".");
            placeholder.append(column.getName());
          }
        }
        break;
      }

      case ONE_TO_MANY:
      {
        if (table == null)
        {
          placeholder.append("FOREIGN_KEY=PRIMARY_KEY");
        }
        else
        {
          // The other side of the mapping is always the element type's table,
          // which _may_ be null (if the user hasn't gotten to that point yet)
          for (ColumnDefinition column : table.getPrimaryKeys())
          {
            if (placeholder.length() > 0)
            {
              placeholder.append(",");
            }
            if (referencedTable == null)
            {
              placeholder.append("FOREIGN_TABLE");
            }
            else
            {
              placeholder.append(referencedTable.getName());
            }
            placeholder.append(".FOREIGN_KEY=");
            placeholder.append(table.getName());
            placeholder.append(".");
            placeholder.append(column.getName());
          }

        }
        break;
      }

      case ONE_TO_ONE:
      {
        if (table == null)
        {
          placeholder.append("FOREIGN_KEY=PRIMARY_KEY");
        }
        else
        {
          // Here the own key is written on the left. referencedTable is always null for
          // ONE_TO_ONE, so CUSTOMER with key ID gives CUSTOMER.ID=FOREIGN_TABLE.FOREIGN_KEY.
          for (ColumnDefinition column : table.getPrimaryKeys())
          {
            if (placeholder.length() > 0)
            {
              placeholder.append(",");
            }
            placeholder.append(table.getName());
            placeholder.append(".");
            placeholder.append(column.getName());
            placeholder.append("=");
            if (referencedTable == null)
            {
              placeholder.append("FOREIGN_TABLE");
            }
            else
            {
              placeholder.append(referencedTable.getName());
            }
            placeholder.append(".FOREIGN_KEY");
          }
        }
        break;
      }

      case MANY_TO_MANY:
      case DERIVED:
      case UNMAPPED:
      {
        // nothing to do.
        break;
      }

      default:
      {
        // Any mapping type not listed above fails construction. A null mapping type skips both
        // switches and leaves the placeholder empty.
        throw new BaseRuntimeException();
      }
      }
    }

    _mapping.setPlaceholder(placeholder);

    add(new FieldPanel((Field)_mapping, true));
  }

  @Override
  void validate() throws ValidationException
  {
    // Only the field's own checks run here. The reserved-word result is shown in the status line
    // but never blocks the value.
    _mapping.validate();
  }

  @Override
  AttributeMapping getValue()
  {
    return new AttributeMapping(_value.getAttribute(), _value.getMappingType(),
        (String)_mapping.getValue());
  }

  public void onValueChanged(ValueEvent e)
  {
    String mapping = (String)_mapping.getValue();
    try
    {
      BasicMappingEditor.validateNoReservedWords(mapping);
      // Clears any earlier message once the text passes.
      _dialog.setStatus("");
    }
    catch (ValidationException e2)
    {
      _dialog.setStatus(e2.getLocalizedMessage());
    }
  }
}
