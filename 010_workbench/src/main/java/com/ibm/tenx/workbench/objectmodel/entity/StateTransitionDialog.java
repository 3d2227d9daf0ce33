/*
 * Wraps an ActionDefinitionForm in an OK/Cancel form dialog used two ways: to define a new
 * transition between two states, or to edit the action of an existing one. For a new transition, a
 * fresh action parented to the diagram's entity is edited. On OK the form saves it, and then a
 * transition linking that action to the target state is added to the source state and committed.
 * When editing, only the action is saved. Only after every step succeeds does the dialog close and
 * the diagram refresh.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.operation.ActionDefinitionForm;

/**
 * A dialog allowing the user to fill in an action definition.
 */
class StateTransitionDialog extends FormDialog
{
  private StateTransitionDiagram _diagram;
  /**
   * Set only by the new-transition constructor; doOkay uses a non-null _fromState to decide
   * whether to create a transition.
   */
  private StateDefinition _fromState;
  private StateDefinition _toState;

  /**
   * Constructor.
   * @param fromState the state the transition starts from
   * @param toState the state the transition leads to
   */
  StateTransitionDialog(StateTransitionDiagram diagram, StateDefinition fromState, StateDefinition toState)
  {
    super(createForm(fromState), true, Buttons.OK_CANCEL);
    _diagram = diagram;
    _fromState = fromState;
    _toState = toState;
    setHeight(725);
    setTitle(WorkbenchMessages.DEFINE_A_STATE_TRANSITION);
  }

  /**
   * Constructor.
   * @param transitionDefn the existing state transition definition
   */
  StateTransitionDialog(StateTransitionDiagram diagram, StateTransitionDefinition transitionDefn)
  {
    // The edit constructor leaves both states null, so OK only saves the existing action.
    super(createForm(transitionDefn), true, Buttons.OK_CANCEL);
    _diagram = diagram;
    setHeight(725);
    setTitle(WorkbenchMessages.EDIT_STATE_TRANSITION.args(transitionDefn.getName()));
  }
  
  private static Form createForm(StateTransitionDefinition transitionDefn)
  {
    ActionDefinition actionDefn = transitionDefn.getAction();
    ActionDefinitionForm form = new ActionDefinitionForm(actionDefn.getRepository(), Form.FormStyle.PLAIN, true);
    form.setData(actionDefn);
    form.setMode(FormMode.EDIT);
    return form;
  }

  private static Form createForm(StateDefinition fromState)
  {
    ActionDefinition actionDefn = (ActionDefinition) MetadataType.ACTION.newInstance(fromState.getRepository());
    // The new action belongs to the entity that owns the diagram, not to the state, reached
    // through the state's diagram.
    actionDefn.setParent(fromState.getStateTransitionDiagramDefinition().getEntityDefinition());
    ActionDefinitionForm form = new ActionDefinitionForm(fromState.getRepository(), Form.FormStyle.PLAIN, true);
    form.setData(actionDefn);
    form.setMode(FormMode.EDIT);
    return form;
  }

  @Override
  protected void doOkay()
  {
    // Read-only mode shows an error and keeps the dialog open.
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    try
    {
      // The action must be saved first, because the transition refers to it; a failed save keeps
      // the dialog open and creates no transition.
      getForm().save();
    }
    catch (BaseException e)
    {
      new ErrorDialog(e).setVisible(true);
      return;
    }

    ActionDefinition actionDefn = (ActionDefinition) getForm().getData();
    
    if (_fromState != null)
    {
      StateTransitionDefinition transitionDefn = (StateTransitionDefinition) MetadataType.STATE_TRANSITION.newInstance(_fromState.getRepository());
      transitionDefn.setValue(StateTransitionDefinition.ACTION, actionDefn);
      transitionDefn.setValue(StateTransitionDefinition.TRANSITIONS_TO, _toState);
      _fromState.addTransition(transitionDefn);      

      try
      {
        // Committing the source state persists the new transition. If this fails, the already
        // saved action remains and the dialog stays open.
        _fromState.commit();
      }
      catch(BaseException e)
      {
        new ErrorDialog(e).setVisible(true);
        return;
      }
    }

    // The dialog closes and the diagram redraws only after every save has succeeded.
    close(false);
    _diagram.refresh();
  }
}
