/*
 * Offers a right-click menu for one relationship line on a diagram; the line stands for an
 * attribute, and its parent element is the diagram element that owns the connection. The stored
 * connection definition may be absent. In that case getConnectionDefinition creates one under the
 * parent element, keyed by the attribute name, and keeps it in the field so later actions reuse
 * it. Hiding and straightening change that definition, commit it and redraw the diagram.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.DiagramConnectionDefinition;
import com.ibm.tenx.db.metadata.DiagramElementDefinition;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.ContextMenu;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeDefinitionForm;

class EntityRelationContextMenu extends ContextMenu
{
   private EntityRelationshipDiagram _diagram;
   private DiagramElementDefinition _parent;
   private DiagramConnectionDefinition _conDefn;
   private AttributeDefinition _attributeDefn;

   EntityRelationContextMenu(EntityRelationshipDiagram diagram,
                             DiagramElementDefinition parent,
                             DiagramConnectionDefinition conDefn,
                             AttributeDefinition attributeDefn)
   {
      _diagram = diagram;
      _parent = parent;
      _conDefn = conDefn;
      _attributeDefn = attributeDefn;

      add(new Action(WorkbenchMessages.HIDE_RELATIONSHIP)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            doHideRelationship();
         }
      });
      add(new Action(WorkbenchMessages.STRAIGHTEN_CONNECTION)
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            straightenConnection();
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

   private void doHideRelationship()
   {
      // Checked before the connection is created or changed, so read-only mode stores nothing.
      if (Workbench.isReadOnly() == true)
      {
         new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
               .setVisible(true);
         return;
      }

      DiagramConnectionDefinition conDefn = getConnectionDefinition();
      conDefn.setValue(DiagramConnectionDefinition.HIDDEN, true);

      try
      {
         conDefn.commit();
         _diagram.refresh();
      }
      catch (BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
   }

   private void doEdit()
   {
      // Properties opens the attribute behind the line, not the connection definition.
      AttributeDefinitionForm form = new AttributeDefinitionForm(_attributeDefn.getRepository());
      form.setData(_attributeDefn);
      new FormDialog(form, false).setVisible(true);
   }

   private void straightenConnection()
   {
      DiagramConnectionDefinition conDefn = getConnectionDefinition();
      // Setting LEFT and TOP to null clears the connection's stored position. The commit stores
      // that, and the refresh redraws the line.
      conDefn.setValue(DiagramConnectionDefinition.LEFT, null);
      conDefn.setValue(DiagramConnectionDefinition.TOP, null);

      try
      {
         conDefn.commit();
         _diagram.refresh();
      }
      catch (BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
   }

   /**
    * A newly created definition is not committed here; each caller commits it after setting its
    * own value.
    */
   private DiagramConnectionDefinition getConnectionDefinition()
   {
      if (_conDefn == null)
      {
         _conDefn =
            (DiagramConnectionDefinition)MetadataType.DIAGRAM_CONNECTION
               .newInstance(_attributeDefn.getRepository());
         _conDefn.setParent(_parent);
         _conDefn.setValue(DiagramConnectionDefinition.ID, _attributeDefn.getName());
      }
      return _conDefn;
   }
}
