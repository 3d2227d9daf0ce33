/*
 * Table of an entity's service definitions, bound to the entity's SERVICES child property.
 * Deletion is refused whenever the selection includes a default-implementation service.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class ServiceDefinitionTable extends OperationDefinitionTable
{
   public ServiceDefinitionTable(MetadataRepository repository)
   {
      super(MetadataType.SERVICE, repository, EntityDefinition.SERVICES);
   }

   @Override
   public void deletePrompt()
   {
      // Every selected row is checked before anything is deleted. A single default service cancels
      // the whole deletion with one error dialog, and the superclass prompt is never reached.
      for (String key : getSelectedKeys())
      {
         ServiceDefinition svcDefn = (ServiceDefinition) getRow(key);
         if (svcDefn.isDefaultImplementation())
         {
            new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.YOU_CANT_DELETE_A_DEFAULT_SERVICE).setVisible(true);
            return;
         }
      }

      super.deletePrompt();
   }

}
