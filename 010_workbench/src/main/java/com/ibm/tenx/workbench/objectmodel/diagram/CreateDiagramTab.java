/*
 * Supplies the tab for making a new diagram, whose content is a diagram definition form in
 * creation mode bound to the workbench metadata repository.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

class CreateDiagramTab extends Tab
{
   CreateDiagramTab()
   {
      super(WorkbenchMessages.CREATE_A_NEW_DIAGRAM.ellipsis());
   }

   @Override
   protected Component createContent()
   {
      return new EntityDiagramDefinitionForm(Workbench.getMetadataRepository(), true);
   }
}
