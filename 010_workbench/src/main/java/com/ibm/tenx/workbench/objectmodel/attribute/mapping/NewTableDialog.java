/*
 * A prompt dialog that asks for a new table name. TableListBox opens it and reads the value back
 * once the dialog closes without being cancelled.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.PromptDialog;

class NewTableDialog extends PromptDialog
{
  NewTableDialog()
  {
    super(UIMessages.CREATE_OBJECT.args(MetadataMessages.TABLE), new Field[] {TableDefinition.NAME
        .createField(null)});

    setHeight(175);
  }

  @Override
  protected void validate() throws ValidationException
  {
    // Base validation runs before the reserved-word check, so the field's own rules are applied
    // first.
    super.validate();

    String tableName = (String)getValue();
    BasicMappingEditor.validateNoReservedWords(tableName);
  }
}
