/*
 * Builds the right-click menu for one transition connection in the state diagram. Edit opens an
 * action picker when the transition has no action, and the full transition dialog otherwise.
 * Straighten clears the stored bend coordinates. View-source items appear only when the
 * transition's action names an initiator or a class name. Delete asks for confirmation first.
 * Straighten, delete and the action picker each refresh the diagram after changing the transition,
 * and refresh builds a new menu for every connection.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.ContextMenu;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.util.SourceUtil;

class StateTransitionContextMenu extends ContextMenu
{

  private StateTransitionDiagram _diagram;
  private StateTransitionDefinition _transitionDefn;

  StateTransitionContextMenu(StateTransitionDiagram diagram, StateTransitionDefinition transitionDefn)
  {
    _diagram = diagram;
    _transitionDefn = transitionDefn;

    add(new Action(UIMessages.EDIT.ellipsis())
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        // The action is checked at click time, so the choice follows whatever action the
        // transition holds at that moment.
        if (_transitionDefn.getAction() == null)
        {
          new MissingActionDialog(_diagram, _transitionDefn).setVisible(true);
        }
        else
        {
          new StateTransitionDialog(_diagram, _transitionDefn).setVisible(true);
        }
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
    
    // These items are decided once, when the menu is built, so they reflect the action as it was
    // at the last diagram refresh.
    if (transitionDefn.getAction() != null)
    {
      if (transitionDefn.getAction().getInitiator() != null)
      {
        // The label is the simple name of the initiator followed by .java; the class-name item
        // below builds its label the same way.
        Object text = WorkbenchMessages.VIEW_SOURCE_X.args(ClassUtil.getSimpleName(transitionDefn.getAction().getInitiator()) + ".java");
        add(new Action(text) 
        {
          public void onActionPerformed(ActionEvent e)
          {
            SourceUtil.viewSource(_transitionDefn.getAction().getInitiator());
          }
        });
      }
      
      if (transitionDefn.getAction().getClassName () != null)
      {
        Object text = WorkbenchMessages.VIEW_SOURCE_X.args(ClassUtil.getSimpleName(transitionDefn.getAction().getClassName()) + ".java");
        add(new Action(text) 
        {
          public void onActionPerformed(ActionEvent e)
          {
            SourceUtil.viewSource(_transitionDefn.getAction().getClassName());
          }
        });
      }
    }

    addSeparator();
    
    add(new Action(UIMessages.DELETE.ellipsis())
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        ConfirmationDialog confirm = new ConfirmationDialog(WorkbenchMessages.DELETE_THIS_TRANSITION, WorkbenchMessages.DELETE_TRANSITION_WARNING, Buttons.OK_CANCEL);
        confirm.addListener(new WindowListener()
        {
          @Override
          public void windowClosed(WindowEvent e)
          {
            // Only a confirmed close deletes; cancelling the confirmation leaves the transition
            // untouched.
            if (!e.isCancelled())
            {
              deleteTransition();
            }
          }
        });
        confirm.setVisible(true);
      }
    });
  }

  /**
   * Sets both connection coordinates to null, which refresh then passes to the redrawn connection.
   * Nothing is committed here, so the change is held only on the in-memory definition.
   */
  private void straightenConnection()
  {
    _transitionDefn.setValue((MetadataProperty) StateTransitionDefinition.CONNECTION_LEFT, null);
    _transitionDefn.setValue((MetadataProperty) StateTransitionDefinition.CONNECTION_TOP, null);
    _diagram.refresh();
  }
  
  private void deleteTransition()
  {
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    // delete is followed by commit, and the refresh runs only if the commit succeeds. On a
    // BaseException an error is shown and the diagram is not redrawn.
    _transitionDefn.delete();
    try
    {
      _transitionDefn.commit();
      _diagram.refresh();
    }
    catch (BaseException e)
    {
      new ErrorDialog(e).setVisible(true);
    }
  }
  
  /**
   * Prompt shown when a transition has no action. It lists the entity's actions as radio buttons
   * and stores the chosen one on the transition.
   */
  private static final class MissingActionDialog extends PromptDialog
  {

    private StateTransitionDiagram _diagram;
    private StateTransitionDefinition _transitionDefn;

    private MissingActionDialog(StateTransitionDiagram diagram, StateTransitionDefinition transitionDefn)
    {
      super(WorkbenchMessages.MISSING_ACTION, createPrompt(transitionDefn));

      setWidth(225);
      setHeight(350);

      _diagram = diagram;
      _transitionDefn = transitionDefn;
    }

    /**
     * The entity is reached through the from-state's diagram. Each item displays the action's name
     * but holds the ActionDefinition itself, which doOkay reads back through getValue.
     */
    private static Field<ActionDefinition> createPrompt(StateTransitionDefinition transitionDefn)
    {
      EntityDefinition entityDefn = transitionDefn.getFromState().getStateTransitionDiagramDefinition().getEntityDefinition();

      SingleSelectField<ActionDefinition> field = new SingleSelectField<ActionDefinition>(AppMessages.SELECT_ACTION, true, SingleSelectField.EditorType.RADIO_BUTTONS);
      for (ActionDefinition actionDefn : entityDefn.getActions(false, true))
      {
        field.addItem(actionDefn, actionDefn.getName());
      }

      return field;
    }

    @Override
    protected void doOkay()
    {
      // With no selection the value is null; the prompt stays open with an error instead of
      // storing an empty action.
      ActionDefinition actionDefn = (ActionDefinition) getValue();
      if (actionDefn == null)
      {
        new ErrorDialog(UIMessages.ERROR, UIMessages.PLEASE_RESPOND).setVisible(true);
        return;
      }

      _transitionDefn.setValue((MetadataProperty) StateTransitionDefinition.ACTION, actionDefn);
      try
      {
        _transitionDefn.commit();
        _diagram.refresh();
        // The prompt is closed only after the commit and the refresh succeed; a failed commit
        // shows the error and keeps the prompt open.
        super.doOkay();
      }
      catch (BaseException e)
      {
        new ErrorDialog(e).setVisible(true);
      }
    }

  }

}
