/*
 * Edit form for a foreign key definition that shows only its name under the general group. The
 * repository is handed to the MetadataForm base.
 */
package com.ibm.tenx.workbench.datamodel;

import com.ibm.tenx.db.metadata.ForeignKeyDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.workbench.MetadataForm;

public class ForeignKeyDefinitionForm extends MetadataForm
{
  public ForeignKeyDefinitionForm(MetadataRepository metadataRepository)
  {
    super(metadataRepository);
    addGroup(UIMessages.GENERAL);
    addField(ForeignKeyDefinition.NAME);
  }
}
