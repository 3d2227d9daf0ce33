/*
 * A modal dialog that either creates a new state at the point where something was dropped on the
 * diagram canvas or edits an existing state. The package-private constructor stores the drop
 * coordinates and leaves _stateDefn null. The public constructor copies the existing state's name,
 * expression and initial flag into the fields. Both constructors build the form through init. On
 * OK, doOkay checks read-only mode and form validation, creates the state if none was given,
 * writes the field values, settles which state is initial, then commits and refreshes the diagram.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.ui.expression.ExpressionField;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

class StateDialog extends Dialog
{

  private StateTransitionDiagram _diagram;
  private StateTransitionDiagramDefinition _stateTransition;
  /**
   * Canvas coordinates of the drop, read only when doOkay creates a new state; the edit
   * constructor leaves them at zero.
   */
  private int _left;
  private int _top;

  /**
   * Null means create mode: doOkay builds a new state, and init compares every existing state
   * against this null, so any existing state counts as "other".
   */
  private StateDefinition _stateDefn;

  private StringField _name;
  private ExpressionField _expression;
  private BooleanField _initialState;
  private Form _form;

  StateDialog(StateTransitionDiagram diagram, StateTransitionDiagramDefinition stateTransition, int left, int top)
  {
    super(WorkbenchMessages.DEFINE_A_NEW_STATE, 700, 460, true, Buttons.OK_CANCEL);

    _diagram = diagram;
    _stateTransition = stateTransition;
    _left = left;
    _top = top;

    init(stateTransition.getEntityDefinition());
  }

  public StateDialog(StateTransitionDiagram diagram, StateDefinition stateDefn)
  {
    super(UIMessages.EDIT_OBJECT.args(MetadataMessages.STATE), 700, 460, true, Buttons.OK_CANCEL);

    _diagram = diagram;
    _stateDefn = stateDefn;
    // _stateDefn must be assigned before init runs, because init's editability check skips this
    // very state.
    _stateTransition = stateDefn.getStateTransitionDiagramDefinition();


    // init creates the fields, so the setValue calls that load the existing values have to follow
    // it.
    init(_stateTransition.getEntityDefinition());
    _name.setValue(stateDefn.getName());
    _expression.setValue(stateDefn.getExpression());
    _initialState.setValue(stateDefn.isInitialState());
  }

  private void init(EntityDefinition entityDefn)
  {
    VerticalPanel vp = new VerticalPanel(10);

    Label l = new Label(WorkbenchMessages.DEFINE_NEW_STATE_INSTRUCTIONS.args(entityDefn.getName()));
    vp.add(l);

    _form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);

    _form.addGroup(null, 1);
    _name = (StringField) StateDefinition.NAME.createField(entityDefn.getRepository());
    _form.addField(_name);

    _expression = new ExpressionField(null, true, entityDefn, ExpressionField.EditorType.INLINE);
    _expression.setSimple(true);
    _form.addField(_expression);

    _initialState = new BooleanField(MetadataMessages.INITIAL_STATE);
    _initialState.setDescription(MetadataMessages.INITIAL_STATE_DESCRIPTION.args(entityDefn.getName()));
    // The checkbox becomes editable only if the diagram holds some state other than the one being
    // edited. Example: editing the only state finds no other state, so the box stays read-only
    // with that state's own flag. An empty diagram forces the new state to be initial.
    _initialState.setEditable(false);
    if (!_stateTransition.getStates().isEmpty())
    {
      for (StateDefinition stateDefn : _stateTransition.getStates())
      {
        if (stateDefn != _stateDefn)
        {
          _initialState.setEditable(true);
          break;
        }
      }
    }
    else
    {
      _initialState.setValue(true);
    }
    _form.addField(_initialState);

    _form.setMode(FormMode.EDIT);
    vp.add(_form);
    setContent(vp);
  }

  @Override
  protected void doOkay()
  {
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    try
    {
      _form.validate();
    }
    catch (ValidationException v)
    {
      new ErrorDialog(v).setVisible(true);
      return;
    }
    
    // Only a new state takes the drop position and gets the diagram as its parent; an edited state
    // keeps its own position and parent.
    StateDefinition stateDefn = _stateDefn;
    if (stateDefn == null)
    {
      stateDefn = (StateDefinition) MetadataType.STATE.newInstance(_stateTransition.getRepository());
      stateDefn.setValue((MetadataProperty) StateDefinition.LEFT, _left);
      stateDefn.setValue((MetadataProperty) StateDefinition.TOP, _top);
      stateDefn.setParent(_stateTransition);
    }

    stateDefn.setValue((MetadataProperty) StateDefinition.NAME, _name.getValue());
    stateDefn.setValue((MetadataProperty) StateDefinition.EXPRESSION, _expression.getValue());

    // Unchecking never leaves the diagram without an initial state: if this state was initial, the
    // first other state returned by getStates becomes initial; if there is no other state, nothing
    // changes.
    if ((Boolean) _initialState.getValue())
    {
      _stateTransition.setInitialState(stateDefn);
    }
    else
    {
      if (_stateTransition.getInitialState() == stateDefn)
      {
        for (StateDefinition aStateDefn : _stateTransition.getStates())
        {
          if (aStateDefn != stateDefn)
          {
            _stateTransition.setInitialState(aStateDefn);
            break;
          }
        }
      }
    }

    try
    {
      // Only stateDefn is committed. super.doOkay is reached only after the commit and the refresh
      // succeed; a BaseException shows an error and leaves the dialog as it is.
      stateDefn.commit();
      _diagram.refresh();
      super.doOkay();
    }
    catch (BaseException e)
    {
      new ErrorDialog(e).setVisible(true);
    }
  }

}
