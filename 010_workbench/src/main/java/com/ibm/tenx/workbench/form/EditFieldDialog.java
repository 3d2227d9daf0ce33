/*
 * Opens a dialog for editing one form field's metadata: it wraps the field in a new
 * FieldDefinition and shows it in a FieldDefinitionForm that is already in EDIT mode.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldDefinition;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.workbench.Workbench;

class EditFieldDialog extends FormDialog {
  /**
   * Constructor
   * 
   * @param entityDefn
   * @param field
   */
  EditFieldDialog(EntityDefinition entityDefn, Field<?> field) {
    // The form has to be complete before the superclass constructor runs, so it is built by a
    // static helper.
    super(createForm(entityDefn, field), false);
  }
  
  private static Form createForm(EntityDefinition entityDefn, Field<?> field) {
    FieldDefinitionForm form = new FieldDefinitionForm(Workbench.getMetadataRepository(), entityDefn);
    	        
    // The definition is built from the live UI field, so the dialog shows that field's current
    // settings rather than a stored copy.
    FieldDefinition fieldDefn = new FieldDefinition(Workbench.getMetadataRepository(), field);
    form.setData(fieldDefn);

    form.setMode(FormMode.EDIT);    
    return form;
  }
}
