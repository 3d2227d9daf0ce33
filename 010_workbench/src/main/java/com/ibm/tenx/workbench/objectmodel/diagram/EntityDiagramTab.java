/*
 * Shows one stored diagram as a tab titled with the diagram's name. The tab has a toolbar for
 * creating an entity, editing the diagram and deleting it, with the drawn diagram below. The
 * content panel keeps the diagram definition and rebuilds itself from it in refresh, which runs on
 * construction and after an edit dialog closes without cancel. Deleting walks up the component
 * tree to the enclosing diagrams list and refreshes that, which rebuilds every diagram tab, this
 * one included.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.DiagramDefinition;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;

import java.util.ArrayList;
import java.util.List;

class EntityDiagramTab extends Tab
{
   private DiagramDefinition _diagramDefn;

   EntityDiagramTab(DiagramDefinition diagramDefn)
   {
      super(diagramDefn.getName());
      _diagramDefn = diagramDefn;
   }

   @Override
   protected Component createContent()
   {
      return new EntityDiagramContent(_diagramDefn);
   }

   private static final class EntityDiagramContent extends VerticalPanel
   {
      private DiagramDefinition _diagramDefn;

      private EntityDiagramContent(DiagramDefinition diagramDefn)
      {
         _diagramDefn = diagramDefn;
         setFullWidth();
         refresh();
      }

      private void refresh()
      {
         // removeAll comes first, so each refresh replaces the toolbar and diagram rather than
         // adding a second copy below the first.
         removeAll();

         Toolbar toolbar = new Toolbar(Toolbar.ToolbarStyle.PLAIN);

         Button createEntity =
            new Button(UIMessages.CREATE_OBJECT.args(CoreMessages.ENTITY).ellipsis());
         createEntity.addActionListener(new ActionListener()
         {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
               doCreate();
            }
         });
         toolbar.addLeft(createEntity);

         toolbar.addSeparatorLeft();

         Button edit = new Button(UIMessages.EDIT.ellipsis());
         edit.addActionListener(new ActionListener()
         {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
               doEdit();
            }
         });
         toolbar.addLeft(edit);

         Button delete = new Button(UIMessages.DELETE.ellipsis());
         delete.addActionListener(new ActionListener()
         {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
               try
               {
                  doDelete();
               }
               catch (BaseException e1)
               {
                  // A failed delete leaves the handler as an unchecked BaseRuntimeException
                  // wrapping the cause; no error dialog is shown here.
                  throw new BaseRuntimeException(e1);
               }
            }
         });
         toolbar.addLeft(delete);

         add(toolbar);

         FlowPanel fp = new FlowPanel();
         fp.setPadding(10, 0, 0, 5);
         fp.add(new EntityRelationshipDiagram(_diagramDefn));
         add(fp);
      }

      private void doCreate()
      {
         // Starts entity creation through an entity table bound to the diagram's repository; this
         // panel is not redrawn afterwards.
         new EntityDefinitionTable(_diagramDefn.getRepository()).create();
      }

      private void doEdit()
      {
         Form form = new EntityDiagramDefinitionForm(_diagramDefn.getRepository());
         form.setData(_diagramDefn);
         form.setMode(FormMode.EDIT);

         // The edit form works on this same definition object. Closing with OK triggers refresh so
         // the redrawn diagram shows the applied changes, while cancelling leaves the panel as it
         // is.
         FormDialog dialog = new FormDialog(form, true, Buttons.OK_CANCEL);
         dialog.addListener(new WindowListener()
         {
            @Override
            public void windowClosed(WindowEvent e)
            {
               if (e.isCancelled() == false)
               {
                  refresh();
               }
            }
         });
         dialog.setVisible(true);
      }

      private void doDelete() throws BaseException
      {
         // The repository deletes a diagram by a key list, which here holds only the diagram's
         // name.
         List<String> key = new ArrayList<String>();
         key.add(_diagramDefn.getName());
         _diagramDefn.getRepository().delete(MetadataType.DIAGRAM, key);

         refreshEntityDiagramsTab();
      }

      /**
       * Refreshes the nearest EntityDiagramsContent ancestor; if the parent chain has none, the
       * call does nothing.
       */
      private void refreshEntityDiagramsTab()
      {
         // Tell the EntityDiagramsContent that it needs to refresh
         Component parent = getParent();
         while (parent != null)
         {
            if (parent instanceof EntityDiagramsTab.EntityDiagramsContent)
            {
               ((EntityDiagramsTab.EntityDiagramsContent)parent).refresh();
               break;
            }

            parent = parent.getParent();
         }
      }
   }
}
