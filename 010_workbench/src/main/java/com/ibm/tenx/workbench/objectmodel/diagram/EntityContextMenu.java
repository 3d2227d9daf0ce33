/*
 * Offers a right-click menu for one entity box on an entity-relationship diagram, keeping the
 * diagram, the box's stored element definition and the entity it shows. Each menu action calls a
 * private handler. The handlers that change the diagram check read-only mode first, change the
 * element, commit it and then refresh the diagram so the drawing matches what was stored.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.DiagramConnectionDefinition;
import com.ibm.tenx.db.metadata.DiagramElementDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.ContextMenu;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionForm;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;
import com.ibm.tenx.workbench.util.SourceUtil;

class EntityContextMenu extends ContextMenu
{
   private EntityRelationshipDiagram _diagram;
   private DiagramElementDefinition _elementDefn;
   private EntityDefinition _entityDefn;

   EntityContextMenu(EntityRelationshipDiagram diagram,
                     DiagramElementDefinition elementDefn,
                     EntityDefinition entityDefn)
   {
      _diagram = diagram;
      _elementDefn = elementDefn;
      _entityDefn = entityDefn;

      add(new Action(WorkbenchMessages.SHOW_HIDDEN_RELATIONSHIPS)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            doShowHiddenRelationships();
         }
      });
      add(new Action(WorkbenchMessages.VIEW_SOURCE)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            SourceUtil.viewSource(_entityDefn.getClassName());
         }
      });
      add(new Action(WorkbenchMessages.REMOVE_FROM_DIAGRAM)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            doRemove();
         }
      });
      addSeparator();
      add(new Action(UIMessages.PROPERTIES)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            doEdit();
         }
      });
   }

   /**
    * Opens the entity's property form. The default entity package is validated first, and if that
    * fails the error is shown in a dialog and no form opens.
    */
   private void doEdit()
   {
      try
      {
         EntityDefinitionTable.validateDefaultEntityPackage();
         EntityDefinitionForm form = new EntityDefinitionForm(_elementDefn.getRepository());
         form.setData(_entityDefn);
         new FormDialog(form, false).setVisible(true);
      }
      catch (ValidationException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
   }

   private void doShowHiddenRelationships()
   {
      // The read-only check comes before any change, so in read-only mode no connection value is
      // touched and nothing is committed.
      if (Workbench.isReadOnly() == true)
      {
         new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
               .setVisible(true);
         return;
      }

      // Clears the hidden flag on every connection of this element; the single commit of the
      // element below saves all of them together.
      for (DiagramConnectionDefinition conDefn : _elementDefn.getConnections())
      {
         conDefn.setValue(DiagramConnectionDefinition.HIDDEN, false);
      }

      try
      {
         _elementDefn.commit();
         // The refresh runs only after a successful commit; on failure the error is shown and the
         // diagram is left as drawn.
         _diagram.refresh();
      }
      catch (BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
   }

   private void doRemove()
   {
      if (Workbench.isReadOnly() == true)
      {
         new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
               .setVisible(true);
         return;
      }

      // Marks the element deleted; the commit below stores the removal, and the refresh redraws
      // the diagram without the box.
      _elementDefn.delete();

      try
      {
         _elementDefn.commit();
         _diagram.refresh();
      }
      catch (BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
   }
}
