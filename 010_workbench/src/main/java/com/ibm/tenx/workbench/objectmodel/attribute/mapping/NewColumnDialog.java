/*
 * A prompt dialog that asks for a new column name. It first runs the base dialog's checks and then
 * rejects reserved words through BasicMappingEditor.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.PromptDialog;

class NewColumnDialog extends PromptDialog
{
  NewColumnDialog()
  {
    super(UIMessages.CREATE_OBJECT.args(MetadataMessages.COLUMN),
        new Field[] {ColumnDefinition.NAME.createField(null)});

    setHeight(200);
  }

  @Override
  protected void validate() throws ValidationException
  {
    // Base validation runs first, so the reserved-word check sees a value that has already passed
    // the field's own checks.
    super.validate();

    String colName = (String)getValue();
    BasicMappingEditor.validateNoReservedWords(colName);
  }
}
