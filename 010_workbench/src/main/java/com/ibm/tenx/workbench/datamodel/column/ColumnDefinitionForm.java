/*
 * Edits one column definition in a form and keeps the size fields and the key fields consistent as
 * the user changes them. Listeners on the type and part-of-key fields call doTypeChanged and
 * doPartOfKeyChanged. These handlers lock or unlock dependent fields and fill or clear their
 * values. setData runs both handlers after loading data and locking inherited fields, so a freshly
 * loaded column shows the same field states as one just edited. validate adds three checks to the
 * base validation: a real type must be chosen, key columns need a keyable type, and new columns
 * must not use reserved names.
 */
package com.ibm.tenx.workbench.datamodel.column;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.ReservedWords;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.property.ColumnTypeProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.form.SaveAsButton;

import java.sql.Types;

public class ColumnDefinitionForm extends MetadataForm {
  public ColumnDefinitionForm(MetadataRepository repository) {
    super(repository);

    addGroup(UIMessages.GENERAL);
    addField(ColumnDefinition.NAME);
    addField(ColumnDefinition.TYPE);
    addField(ColumnDefinition.PRECISION);
    addField(ColumnDefinition.LENGTH);
    addField(ColumnDefinition.SCALE);
    addField(ColumnDefinition.ALLOWS_NULL);
    addField(ColumnDefinition.PART_OF_KEY);
    addField(ColumnDefinition.PART_OF_KEY_SEQUENCE);
    addField(ColumnDefinition.AUTO_INCREMENT);

    setApplyChangesFromReadOnlyFields(true);

    getField(ColumnDefinition.TYPE).addValueListener(new ValueListener() {
      @Override
      public void onValueChanged(ValueEvent e) {
        doTypeChanged();
      }
    });

    getField(ColumnDefinition.PART_OF_KEY).addValueListener(new ValueListener() {
      @Override
      public void onValueChanged(ValueEvent e) {
        doPartOfKeyChanged();
      }
    });

    addActionRight(new SaveAsButton(this, ColumnDefinition.NAME));
  }

  /**
   * Key columns get an editable sequence that defaults to 0 when empty, and they are forced to be
   * non-nullable with ALLOWS_NULL locked. Non-key columns lose their sequence and get ALLOWS_NULL
   * unlocked again. Its value is not restored, so a column that was forced to false stays false
   * until the user changes it.
   */
  private void doPartOfKeyChanged() {
    boolean partOfKey = (Boolean) getValue(ColumnDefinition.PART_OF_KEY);

    getField(ColumnDefinition.PART_OF_KEY_SEQUENCE).setEditable(partOfKey);

    if (partOfKey) {
      if (getValue(ColumnDefinition.PART_OF_KEY_SEQUENCE) == null) {
        setValue(ColumnDefinition.PART_OF_KEY_SEQUENCE, 0);
      }
      getField(ColumnDefinition.ALLOWS_NULL).setValue(false);
      getField(ColumnDefinition.ALLOWS_NULL).setEditable(false);
    }
    else {
      setValue(ColumnDefinition.PART_OF_KEY_SEQUENCE, null);
      getField(ColumnDefinition.ALLOWS_NULL).setEditable(true);
    }
  }

  /**
   * Maps the chosen type name to a java.sql.Types code through ColumnTypeProperty.getSqlType and
   * unlocks only the size fields that apply: LENGTH for text types, PRECISION and SCALE for
   * NUMERIC and DECIMAL, and none for anything else. Fields that do not apply are cleared so sizes
   * from a previous type are not kept. Fields that do apply keep an existing value and get a
   * default only when empty.
   */
  private void doTypeChanged() {
    String typeName = getValue(ColumnDefinition.TYPE);
    // A type name starting with "-" is a placeholder meaning no datatype
    if (typeName != null && typeName.startsWith("-")) {
      typeName = null;
    }

    // With no type chosen, the size fields are locked but their current values are left as they
    // are.
    if (typeName == null) {
      getField(ColumnDefinition.LENGTH).setEditable(false);
      getField(ColumnDefinition.PRECISION).setEditable(false);
      getField(ColumnDefinition.SCALE).setEditable(false);
    }
    else {
      int sqlType = ColumnTypeProperty.getSqlType(typeName);
      switch (sqlType) {
        // Text
        case Types.NVARCHAR:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR: {
          getField(ColumnDefinition.LENGTH).setEditable(true);
          getField(ColumnDefinition.PRECISION).setEditable(false);
          getField(ColumnDefinition.SCALE).setEditable(false);

          // Switching from INTEGER, which cleared LENGTH to null, to VARCHAR gives LENGTH 30,
          // while switching from CHAR with LENGTH 5 to VARCHAR keeps 5.
          if (getValue(ColumnDefinition.LENGTH) == null) {
            setValue(ColumnDefinition.LENGTH, 30);
          }

          setValue(ColumnDefinition.PRECISION, null);
          setValue(ColumnDefinition.SCALE, null);
          break;
        }

        // Numbers
        case Types.NUMERIC:
        case Types.DECIMAL: {
          getField(ColumnDefinition.LENGTH).setEditable(false);
          getField(ColumnDefinition.PRECISION).setEditable(true);
          getField(ColumnDefinition.SCALE).setEditable(true);

          setValue(ColumnDefinition.LENGTH, null);

          // When nothing was set the result is DECIMAL(10,2); a precision or scale entered earlier
          // is kept.
          if (getValue(ColumnDefinition.PRECISION) == null) {
            setValue(ColumnDefinition.PRECISION, 10);
          }

          if (getValue(ColumnDefinition.SCALE) == null) {
            setValue(ColumnDefinition.SCALE, 2);
          }
          break;
        }

        // Other
        default: {
          getField(ColumnDefinition.LENGTH).setEditable(false);
          getField(ColumnDefinition.PRECISION).setEditable(false);
          getField(ColumnDefinition.SCALE).setEditable(false);

          setValue(ColumnDefinition.LENGTH, null);
          setValue(ColumnDefinition.PRECISION, null);
          setValue(ColumnDefinition.SCALE, null);
          break;
        }
      }
    }
  }

  @Override
  public void setData(FormData data) {
    // The data is loaded first so that the locking calls and both handlers read the new column's
    // values.
    super.setData(data);

    lockFieldIfInherited(ColumnDefinition.NAME);
    lockFieldIfInherited(ColumnDefinition.TYPE);
    lockFieldIfInherited(ColumnDefinition.PRECISION);
    lockFieldIfInherited(ColumnDefinition.LENGTH);
    lockFieldIfInherited(ColumnDefinition.SCALE);
    lockFieldIfInherited(ColumnDefinition.ALLOWS_NULL);
    lockFieldIfInherited(ColumnDefinition.PART_OF_KEY);
    lockFieldIfInherited(ColumnDefinition.PART_OF_KEY_SEQUENCE);

    // The handlers touch separate fields, so their order does not change the result.
    doPartOfKeyChanged();
    doTypeChanged();
  }

  @Override
  public void validate(FormData data)
        throws ValidationException {
    super.validate(data);

    // A type still on the placeholder counts as missing and raises the same required-value
    // message.
    if (((String) getValue(ColumnDefinition.TYPE)).startsWith("-")) {
      throw new ValidationException(UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(ColumnDefinition.TYPE.getLabel()));
    }

    boolean partOfKey = (Boolean) getValue(ColumnDefinition.PART_OF_KEY);

    // Key columns are limited to the listed text, integer and decimal SQL types; a DATE column
    // marked as part of the key, for example, fails with a message naming its type.
    if (partOfKey) {
      String typeName = getValue(ColumnDefinition.TYPE);

      int sqlType = ColumnTypeProperty.getSqlType(typeName);

      switch (sqlType) {
        // Only allow keyable types
        case Types.NVARCHAR:
        case Types.BIGINT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.VARCHAR:
          break;
        default:
          throw new ValidationException(UIMessages.X_IS_NOT_A_VALID_DATATYPE_FOR_A_PRIMARY_KEY_COLUMN.args(typeName));
      }
    }

    super.validate(data);

    ColumnDefinition columnDefn = (ColumnDefinition) getData();

    // The reserved-word check applies only to columns not yet saved, which have TRANSIENT state,
    // so existing columns with such names still pass.
    if (columnDefn.getMetadataState() == MetadataState.TRANSIENT) {
      if (ReservedWords.includes((String) getValue(ColumnDefinition.NAME))) {
        throw new ValidationException(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args((String) getValue(ColumnDefinition.NAME)));
      }
    }
  }
}
