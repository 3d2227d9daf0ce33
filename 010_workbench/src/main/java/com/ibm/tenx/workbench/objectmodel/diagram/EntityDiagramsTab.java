/*
 * Lists every stored diagram as a tab along the west edge, sorted, followed by the tab for
 * creating a new diagram. The content rebuilds its tabs from the repository in refresh, which the
 * diagram form and diagram tab call after a diagram is created or deleted.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.DiagramDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntityDiagramsTab extends Tab
{
   public EntityDiagramsTab()
   {
      super(MetadataMessages.DIAGRAMS);
   }

   @Override
   protected Component createContent()
   {
      return new EntityDiagramsContent();
   }

   /**
    * Reads the repository on each call rather than counting tabs, and rethrows a lookup failure as
    * an unchecked exception.
    */
   public int getDiagramCount()
   {
      try
      {
         return Workbench.getMetadataRepository().getElements(MetadataType.DIAGRAM).size();
      }
      catch (BaseException e)
      {
         throw new BaseRuntimeException(e);
      }
   }

   static final class EntityDiagramsContent extends TabPanel
   {
      private EntityDiagramsContent()
      {
         super(TabOrientation.WEST);
         refresh();
      }

      void refresh()
      {
         removeAll();

         try
         {
            List<DiagramDefinition> diagrams =
               Workbench.getMetadataRepository().getElements(MetadataType.DIAGRAM);
            // Sorting a copy leaves the list returned by the repository in its order.
            diagrams = new ArrayList<DiagramDefinition>(diagrams);
            Collections.sort(diagrams);

            for (DiagramDefinition diagram : diagrams)
            {
               add(new EntityDiagramTab(diagram));
            }

            add(new CreateDiagramTab());
         }
         catch (BaseException e)
         {
            new ErrorDialog(e).setVisible(true);
         }
      }
   }
}
