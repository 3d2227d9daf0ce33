/*
 * Edits a diagram's name and the set of entities it shows, either in a dialog for an existing
 * diagram or as the body of the creation tab. setData turns the diagram's elements into selected
 * entities by matching element ids to entity ids. applyChanges goes the other way: it drops
 * elements whose entity was deselected and places new elements on a grid after the lowest existing
 * one. In creation mode the form builds a fresh diagram itself, and save then walks up the
 * component tree to refresh the diagrams list so the new diagram shows.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.DiagramDefinition;
import com.ibm.tenx.db.metadata.DiagramElementDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EntityDiagramDefinitionForm extends MetadataForm
{
   private boolean _forCreate;
   private MultiSelectField<EntityDefinition> _entities;

   EntityDiagramDefinitionForm(MetadataRepository repository)
   {
      this(repository, false);
   }

   /**
    * forCreate picks a plain style with no built-in actions, an untitled group, a create button
    * and a new diagram; otherwise the form uses the default style, default actions and a General
    * group.
    */
   EntityDiagramDefinitionForm(MetadataRepository repository, boolean forCreate)
   {
      super(repository, forCreate ? FormStyle.PLAIN : FormStyle.DEFAULT,
         forCreate ? Actions.NONE : Actions.DEFAULT);
      _forCreate = forCreate;

      setPreferredHeight(600);

      if (_forCreate)
      {
         addGroup(null);
      }
      else
      {
         addGroup(UIMessages.GENERAL);
      }

      addField(DiagramDefinition.NAME);
      addField(DiagramDefinition.TYPE).setEditable(false);

      _entities = new MultiSelectField<EntityDefinition>(UIMessages.SELECTED_X
         .args(MetadataMessages.ENTITIES), true, MultiSelectField.EditorType.ADD_REMOVE);
      _entities.setPlaceholder(WorkbenchMessages.SELECT_ENTITIES_TO_ADD_TO_DIAGRAM.ellipsis());
      _entities.setNullText(WorkbenchMessages.NO_ENTITIES_SELECTED);
      _entities.setLaunchEditorInDialog(false);
      _entities.setHeight(300);

      // Every entity in the repository is offered as a choice, whichever diagram is loaded.
      for (EntityDefinition entityDefn : repository.getEntities())
      {
         _entities.addItem(entityDefn);
      }

      addField(_entities, FieldLayout.START_NEWLINE_AND_STRETCH);

      if (_forCreate)
      {
         Button create = new Button(UIMessages.CREATE_OBJECT.args(MetadataMessages.DIAGRAM));
         create.addActionListener(new ActionListener()
         {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
               try
               {
                  // Save failures are shown in an error dialog instead of leaving the button
                  // handler.
                  save();
               }
               catch (ValidationException e2)
               {
                  new ErrorDialog(e2).setVisible(true);
               }
               catch (BaseException e2)
               {
                  new ErrorDialog(e2).setVisible(true);
               }
            }
         });

         VerticalPanel vp = new VerticalPanel();
         vp.setPaddingTop(20);
         vp.setPaddingRight(40);
         vp.setFullWidth();
         vp.add(create, CellLayoutData.east());
         add(vp);

         // The setData call must come after _entities is built, because the overridden setData
         // writes the selection into that field.
         DiagramDefinition diagramDefn =
            (DiagramDefinition)MetadataType.DIAGRAM.newInstance(repository);
         diagramDefn.setValue(DiagramDefinition.NAME, UIMessages.DEFAULT.translate());
         setData(diagramDefn);
         setMode(FormMode.EDIT);
      }
   }

   @Override
   public void setData(FormData data)
   {
      super.setData(data);

      Map<String,EntityDefinition> entityDefinitionsById = new HashMap<String,EntityDefinition>();
      for (EntityDefinition entityDefn : getRepository().getEntities())
      {
         entityDefinitionsById.put(entityDefn.getId(), entityDefn);
      }

      DiagramDefinition diagramDefn = (DiagramDefinition)data;
      List<EntityDefinition> selectedEntities = new ArrayList<EntityDefinition>();
      for (DiagramElementDefinition elementDefn : diagramDefn.getElements())
      {
         EntityDefinition entityDefn = entityDefinitionsById.get(elementDefn.getId());
         if (entityDefn != null && selectedEntities.contains(entityDefn) == false)
         {
            selectedEntities.add(entityDefn);
         }
      }
      Collections.sort(selectedEntities);

      _entities.setValue(selectedEntities);
   }

   @Override
   public void applyChanges(FormData data) throws FormException, ValidationException
   {
      super.applyChanges(data);

      // A null selection acts like an empty one: every element is removed and none is added.
      Collection<EntityDefinition> selectedEntityDefinitions = _entities.getValue();
      List<String> selectedIds = new ArrayList<String>();
      if (selectedEntityDefinitions != null)
      {
         for (EntityDefinition entityDefn : selectedEntityDefinitions)
         {
            selectedIds.add(entityDefn.getId());
         }
      }

      DiagramDefinition diagramDefn = (DiagramDefinition)data;

      // Remove items that are in the diagram but not in the selected entity list
      for (DiagramElementDefinition elementDefn : new ArrayList<DiagramElementDefinition>(
         diagramDefn.getElements()))
      {
         // The loop walks a copy of the element list, so removals through removeElement do not
         // disturb the iteration.
         if (selectedIds.contains(elementDefn.getId()) == false)
         {
            diagramDefn.removeElement(DiagramDefinition.ELEMENTS, elementDefn);
         }
      }

      // Find the lowest point in the diagram
      int left = 10;
      // The scan takes the element with the largest top together with its left, and an element
      // that does not set a new top can still raise left. The starting point (10, 10) is also
      // where the first element of an empty diagram goes.
      int top = 10;
      int maxWidth = 700;
      int iconWidth = 65;
      int iconHeight = 44;
      for (DiagramElementDefinition elementDefn : new ArrayList<DiagramElementDefinition>(
         diagramDefn.getElements()))
      {
         if (elementDefn.getTop() > top)
         {
            top = elementDefn.getTop();
            left = elementDefn.getLeft();
         }
         else if (elementDefn.getLeft() > left)
         {
            left = Math.max(left, elementDefn.getLeft());
         }
      }
      // An empty diagram gets its first new element at the origin
      // instead of one step further along.
      if (diagramDefn.getElements().isEmpty() == false)
      {
         // Start to the right of that, wrapping to a new row if needed
         left += iconWidth + 150;
         // Each step moves 215 right (icon width 65 plus a gap of 150). Once left passes 625 (700
         // - 65 - 10) it wraps to 10 and moves down 194 (44 + 150). An empty diagram gets elements
         // at left 10, 225 and 440 on top 10, and the fourth at (10, 204); a lowest element at
         // (225, 204) puts the next one at (440, 204).
         if (left > maxWidth - iconWidth - 10)
         {
            left = 10;
            top += iconHeight + 150;
         }
      }

      if (selectedEntityDefinitions != null)
      {
         for (EntityDefinition entityDefn : selectedEntityDefinitions)
         {
            // Is this already in the diagram?
            String id = entityDefn.getId();
            // Entities already in the diagram keep their element and position. Only missing ones
            // get a new element at the current grid spot, and the grid advances only when one is
            // placed.
            boolean exists = false;
            for (DiagramElementDefinition elementDefn : diagramDefn.getElements())
            {
               if (elementDefn.getId().equals(id))
               {
                  exists = true;
                  break;
               }
            }

            if (exists == false)
            {
               DiagramElementDefinition elementDefn =
                  (DiagramElementDefinition)MetadataType.DIAGRAM_ELEMENT.newInstance(getRepository());
               elementDefn.setValue(DiagramElementDefinition.ID, id);
               elementDefn.setValue(DiagramElementDefinition.LEFT, left);
               elementDefn.setValue(DiagramElementDefinition.TOP, top);
               diagramDefn.addElement(DiagramDefinition.ELEMENTS, elementDefn);

               left += iconWidth + 150;
               if (left > maxWidth - iconWidth - 10)
               {
                  left = 10;
                  top += iconHeight + 150;
               }
            }
         }
      }

      updateConnections(diagramDefn);
   }

   private void updateConnections(DiagramDefinition diagramDefn)
   {
   }

   @Override
   public void save() throws BaseException, ValidationException
   {
      super.save();

      // Only the creation form looks for the diagrams list. The walk stops at the first
      // EntityDiagramsContent ancestor, and nothing is refreshed if there is none.
      if (_forCreate == true)
      {
         // Tell the EntityDiagramsContent that it needs to refresh
         Component parent = getParent();
         while (parent != null)
         {
            if (parent instanceof EntityDiagramsTab.EntityDiagramsContent)
            {
               ((EntityDiagramsTab.EntityDiagramsContent)parent).refresh();
               return;
            }

            parent = parent.getParent();
         }
      }
   }
}
