/*
 * Builds the metadata form used to view or edit one field definition, with name, label, attribute,
 * editable and required fields in a single general group. It also keeps the entity definition it
 * was opened for, so parts of the form that need the owning entity can read it.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.workbench.MetadataForm;

public class FieldDefinitionForm extends MetadataForm implements HasEntityDefinition {
  private EntityDefinition _entityDefn;

  /**
   * Constructor
   * 
   * @param repository
   * @param entityDefn
   */
  public FieldDefinitionForm(MetadataRepository repository, EntityDefinition entityDefn) {
    super(repository);

    // Kept for getEntityDefinition; the superclass is given only the repository.
    _entityDefn = entityDefn;
    
    addGroup(UIMessages.GENERAL, 1);
    addField(FieldDefinition.NAME);
    addField(FieldDefinition.LABEL);
    addField(FieldDefinition.ATTRIBUTE);
    addField(FieldDefinition.EDITABLE);
    addField(FieldDefinition.REQUIRED);
    
    // The name is fixed once the form is built, so editing can change the other properties but not
    // the field's name.
    getField(FieldDefinition.NAME).setEditable(false);
  }

  public EntityDefinition getEntityDefinition() {
    return _entityDefn;
  }
  
  /**
   * Cancelling only closes the window; it discards edits without saving anything.
   */
  @Override
  public void cancel() throws BaseException {
    close();
  }
}
