/*
 * Appears when a transition is drawn between two states of a diagram. The user picks one of the
 * existing actions, listed sorted as radio buttons, or leaves the placeholder selected to create a
 * new one. On OK with no selection, this dialog finishes and a StateTransitionDialog opens for the
 * same diagram and states. On OK with an action chosen, a new state transition from the from-state
 * to the to-state is built and committed at once, and the diagram is refreshed. In read-only mode
 * only an error dialog is shown.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.Collections;
import java.util.List;

/**
 * Dialog for selecting an existing action or defining a new one.
 */
class SelectExistingActionOrCreateNewDialog extends Dialog
{
  /**
   * The diagram that opened this dialog. It is passed on to the follow-up dialog or refreshed
   * after a commit.
   */
  private StateTransitionDiagram _diagram;
  private StateDefinition _fromState;
  private StateDefinition _toState;
  /**
   * doOkay treats a null value here as the create-new placeholder choice.
   */
  private SingleSelectField<ActionDefinition> _action;

  SelectExistingActionOrCreateNewDialog(StateTransitionDiagram diagram,
      StateDefinition fromState, StateDefinition toState,
      List<ActionDefinition> existingActions)
  {
    super(WorkbenchMessages.DEFINE_A_STATE_TRANSITION, 300, 375, true, Buttons.OK_CANCEL);

    _diagram = diagram;
    _fromState = fromState;
    _toState = toState;

    VerticalPanel vp = new VerticalPanel(10);

    Label l = new Label(WorkbenchMessages.DEFINE_A_STATE_TRANSITION_INSTRUCTIONS);
    vp.add(l);

    _action = new SingleSelectField<ActionDefinition>(null, false, SingleSelectField.EditorType.RADIO_BUTTONS);
    _action.setDisplayPlaceholder(true);
    _action.setPlaceholder(WorkbenchMessages.CREATE_A_NEW_ONE.ellipsis());

    // Sorts the caller's list in place, so the caller also sees the new order. The sort uses the
    // natural ordering of ActionDefinition. An empty list leaves only the placeholder to choose.
    Collections.sort(existingActions);
    for (ActionDefinition existing : existingActions)
    {
      _action.addItem(existing);
    }

    FieldPanel fp = new FieldPanel(_action, true);
    vp.add(fp);

    setContent(vp);
  }

  @Override
  protected void doOkay()
  {
    // Make sure workbench isn't in read-only mode
    if (Workbench.isReadOnly())
    {
      (new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)).setVisible(true);
      // Returns before super.doOkay, so this path does none of the dialog's own OK handling.
      return;
    }

    ActionDefinition actionDefn = _action.getValue();
    if (actionDefn == null)
    {
      // Create a new action ... launch the state transition dialog
      super.doOkay();
      (new StateTransitionDialog(_diagram, _fromState, _toState)).setVisible(true);
      
    }
    else
    {
      // Assign the selected action ... create the state transition definition
      StateTransitionDefinition transitionDefn = MetadataType.STATE_TRANSITION.newInstance(_fromState.getRepository());
      transitionDefn.setValue(StateTransitionDefinition.ACTION, actionDefn);
      transitionDefn.setValue(StateTransitionDefinition.TRANSITIONS_TO, _toState);
      transitionDefn.setParent(_fromState);

      try
      {
        // super.doOkay and the diagram refresh run only after a successful commit. On a
        // BaseException they are skipped and an error dialog is shown.
        transitionDefn.commit();
        super.doOkay();
        _diagram.refresh();
      }
      catch (BaseException e)
      {
        (new ErrorDialog(e)).setVisible(true);
      }
    }
  }
}
