/*
 * Context menu for one state in a state transition diagram, with an Edit item that opens a
 * StateDialog and a Delete item that asks for confirmation first. Unless the workbench is
 * read-only, deletion removes every transition in the diagram that targets the state. It also
 * moves the diagram's initial state to another state when the deleted state was initial. It then
 * deletes the state, commits the diagram definition and refreshes the diagram.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.ui.ContextMenu;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * Context menu for states within the diagram.
 */
class StateContextMenu extends ContextMenu
{
  private StateTransitionDiagram _diagram;
  private StateDefinition _stateDefn;

  StateContextMenu(StateTransitionDiagram diagram, StateDefinition stateDefn)
  {
    _diagram = diagram;
    _stateDefn = stateDefn;

    add(new Action(UIMessages.EDIT.ellipsis())
    {
      @Override
      public void onActionPerformed(ActionEvent event)
      {
        (new StateDialog(_diagram, _stateDefn)).setVisible(true);
      }
    });

    add(new Action(UIMessages.DELETE.ellipsis())
    {
      @Override
      public void onActionPerformed(ActionEvent event)
      {
        // Confirm deletion
        ConfirmationDialog confirm = new ConfirmationDialog(UIMessages.DELETE_X.args(_stateDefn.getName()), 
            WorkbenchMessages.DELETE_STATE_WARNING, Buttons.OK_CANCEL);
        confirm.addListener(new WindowListener()
        {
          public void windowClosed(WindowEvent e)
          {
            // Only a close that is not cancelled deletes. Cancelling leaves the state and its
            // transitions untouched.
            if (!e.isCancelled())
            {
              deleteState();
            }
          }
        });

        confirm.setVisible(true);
      }
    });
  }

  private void deleteState()
  {
    // Make sure workbench isn't in read-only mode
    if (Workbench.isReadOnly())
    {
      (new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)).setVisible(true);
      return;
    }

    // Only this diagram definition is committed, once, after all the removals below.
    StateTransitionDiagramDefinition diagramDefn = _stateDefn.getStateTransitionDiagramDefinition();

    // Remove transitions from other states that go to the state being deleted
    for (StateDefinition stateDefn : diagramDefn.getStates())
    {
      for (StateTransitionDefinition transitionDefn : stateDefn.getTransitions())
      {
        if (ObjectUtil.equals(transitionDefn.getTransitionsTo(), _stateDefn))
        {
          transitionDefn.delete();
        }
      }
    }

    // Ensure we don't have an invalid initial state
    if (ObjectUtil.equals(diagramDefn.getInitialState(), _stateDefn))
    {
      StateDefinition newInitialState = null;
      // The new initial state is the first other state in getStates() order, or null when none
      // remains. Example: with states [A, B, C] and A initial, deleting A makes B initial.
      for (StateDefinition stateDefn : diagramDefn.getStates())
      {
        if (stateDefn != _stateDefn)
        {
          newInitialState = stateDefn;
          break;
        }
      }

      diagramDefn.setInitialState(newInitialState);
    }

    // Now it is safe to delete the state
    _stateDefn.delete();

    try
    {
      diagramDefn.commit();
      // The refresh runs only after a successful commit. On a BaseException an error dialog is
      // shown and the diagram is not refreshed.
      _diagram.refresh();
    }
    catch (BaseException e)
    {
      (new ErrorDialog(e)).setVisible(true);
    }
  }
}
