/*
 * Asks whether to generate a join table for a many-to-many editor. The OK button, relabelled to
 * create one, calls the editor's generateDefaultJoinTable. Cancel is relabelled to select an
 * existing table and adds no action here.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

class SuggestJoinTablePrompt extends MessageDialog
{
  private ManyToManyMappingEditor _editor;

  SuggestJoinTablePrompt(ManyToManyMappingEditor editor)
  {
    super(WorkbenchMessages.JOIN_TABLE_NOT_CURRENTLY_SET_TITLE,
        WorkbenchMessages.JOIN_TABLE_NOT_CURRENTLY_SET_PROMPT, Buttons.OK_CANCEL);

    _editor = editor;

    setOkayText(WorkbenchMessages.CREATE_ONE_FOR_ME);
    setCancelText(WorkbenchMessages.SELECT_EXISTING_TABLE);
  }

  @Override
  protected void doOkay()
  {
    // The base close logic runs before the join table is generated.
    super.doOkay();
    _editor.generateDefaultJoinTable();
  }
}
