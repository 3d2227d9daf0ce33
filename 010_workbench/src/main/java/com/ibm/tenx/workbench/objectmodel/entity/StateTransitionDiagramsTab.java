/*
 * Builds the state transitions tab of an entity form, which shows one of three views. If the
 * entity's diagram is owned by another entity, the tab shows a notice. If there is no diagram, it
 * shows a creation panel. Otherwise it shows the diagram with a delete button. Creation is offered
 * from scratch or from a constrained attribute; each path first refuses in read-only mode, then
 * builds and commits a new diagram definition and swaps panel children to show it. Deletion goes
 * through a confirmation dialog that clears the entity's diagram, restores the creation panel and
 * saves the form. The nested classes share the tab's content panel and rebuild its children in
 * place.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab for defining state transition diagrams.
 */
class StateTransitionDiagramsTab extends Tab
{
  /**
   * Panel returned as the tab's content; the delete dialog and the creation panel keep a reference
   * and replace its children to switch views without rebuilding the tab.
   */
  private VerticalPanel _content;

  /**
   * Constructor.
   */
  StateTransitionDiagramsTab()
  {
    super(MetadataMessages.STATE_TRANSITIONS);
  }

  @Override
  protected Component createContent()
  {
    // A fresh panel is made on each call, and the form's data must be an EntityDefinition or the
    // cast fails.
    _content = new VerticalPanel(5);
    final Form form = getForm();
    final EntityDefinition entityDefn = (EntityDefinition) form.getData();
    final StateTransitionDiagramDefinition stateTransition = entityDefn.getStateTransitionDiagram();
    
    // The diagram's owner is compared by reference; a diagram inherited from another entity only
    // gets a subtle, emphasized notice naming that owner, with no create or delete controls.
    if (stateTransition != null && stateTransition.getEntityDefinition() != entityDefn)
    {
      _content.removeAll();
      Label l = new Label(WorkbenchMessages.THIS_ENTITY_IS_GOVERNED_BY_A_STATE_TRANSITION_DIAGRAM_DEFINED_BY_X.args(stateTransition.getEntityDefinition().getName()));
      l.setEmphasized(true);
      l.addStyle(Style.SUBTLE_TEXT);
      _content.add(l);
      return _content;
    }

    if (stateTransition == null)
    {
      _content.removeAll();
      _content.add(new NoStateTransitionsDefined(entityDefn, _content, form));
      return _content;
    }

    _content.removeAll();
    _content.add(new StateTransitionDiagram(stateTransition));

    // This diagram-plus-delete layout is built again by NoStateTransitionsDefined after a
    // from-scratch creation.
    final Button delete = new Button(UIMessages.DELETE_STATE_TRANSITION);
    delete.setMarginLeft(103);
    delete.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        // The dialog shows itself in its constructor, so constructing it is all that is needed
        // here.
        new AreYouSureDeleteDialog(entityDefn, _content, form);    
      }
    });
    _content.add(delete);
    
    return _content;
  }

  /**
   * A dialog that pops up asking the user if they really want to delete 
   * the state transition diagram definition.  If yes, delete and save
   * the entity form.
   */
  private static class AreYouSureDeleteDialog extends ConfirmationDialog implements ActionListener
  {
    final EntityDefinition _entityDefn;
    final VerticalPanel _content;
    final Form _form;
    /**
     * Constructor
     */
    AreYouSureDeleteDialog(EntityDefinition entityDefn, VerticalPanel content, Form form)
    {
      // The dialog is 345 by 175, with OK and Cancel buttons and the delete message as its text.
      super(UIMessages.ARE_YOU_SURE, 345, 175, true, Buttons.OK_CANCEL, Icon.confirmation24(), UIMessages.DELETE_STATE_TRANSITION);
      _entityDefn = entityDefn;
      _content = content;
      _form = form;
      // Only OK gets a listener, so Cancel leaves the diagram untouched.
      getOkayButton().addActionListener(this);
      show();
    }

    @Override
    public void onActionPerformed(ActionEvent e)
    {

      // The view is swapped and the diagram reference cleared before saving, so the form save
      // writes the entity without its diagram.
      _content.removeAll();
      _entityDefn.setStateTransitionDiagram(null);
      _content.add(new NoStateTransitionsDefined(_entityDefn, _content, _form));
      try
      {
        _form.save();
      }
      catch (ValidationException e1)
      {
        // Both save failures are rethrown unchecked from the listener instead of being shown in a
        // dialog, after the view already shows no diagram.
        throw new BaseRuntimeException(e1);
      }
      catch (BaseException e1)
      {
        throw new BaseRuntimeException(e1);
      }

    }
  }

  /**
   * A panel that is displayed when a user opens the state transitions tab,
   * but before any state transitions have been defined.  The panel gives the
   * user an option for creating a state transition from an existing constrained
   * attribute or for creating it from scratch.
   */
  private static final class NoStateTransitionsDefined extends VerticalPanel implements ActionListener
  {
    /**
     * The entity whose diagram is created, and the tab content panel that a from-scratch creation
     * fills.
     */
    private EntityDefinition _entityDefn;
    private VerticalPanel _content;
    private final Form _form;

    /**
     * Constructor.
     * @param entityDefn the entity of interest
     * @param content the content component which will be replaced
     */
    private NoStateTransitionsDefined(EntityDefinition entityDefn, VerticalPanel content, Form form)
    {
      super(5);
      _entityDefn = entityDefn;
      _content = content;
      _form = form;

      HorizontalPanel hp = new HorizontalPanel(20);
      hp.add(Icon.stateTransitionEngaged());
      Label l = new Label(WorkbenchMessages.STATE_TRANSITION_DIAGRAM_DESCRIPTION);
      hp.add(l);
      this.add(hp);
      
      l = new Label(WorkbenchMessages.NO_STATE_TRANSITIONS_HAVE_BEEN_DEFINED.args(entityDefn.getName()));
      this.add(l);

      // Only attributes reporting isConstrained are offered, since their constrained values become
      // the states.
      List<AttributeDefinition> constrainedAttributes = new ArrayList<AttributeDefinition>();
      for (AttributeDefinition attributeDefn : entityDefn.getAttributes())
      {
        if (attributeDefn.isConstrained()) constrainedAttributes.add(attributeDefn);
      }
      // With no constrained attributes, the only choice is a link that builds an empty diagram,
      // handled by this panel's onActionPerformed.
      if (constrainedAttributes.isEmpty())
      {
        l = new Label(WorkbenchMessages.NO_CONSTRAINED_ATTRIBUTES_FOUND);
        l.addStyle(Style.EMPHASIZED);
        l.setPaddingLeft(20);
        this.add(l);

        this.add(new Spacer(0, 10));

        HyperlinkButton createFromScratch = new HyperlinkButton(WorkbenchMessages.DEFINE_A_STATE_TRANSITION_DIAGRAM_FOR_X.args(entityDefn.getName()));
        createFromScratch.addActionListener(this);
        this.add(createFromScratch);
      }
      else
      {
        // Present the creation from attribute options along with a helpful message
        l = new Label(WorkbenchMessages.CREATE_A_NEW_STATE_TRANSITION_DIAGRAM_BASED_ON);
        this.add(l);

        // One link per constrained attribute, in the order the entity returns its attributes.
        for (AttributeDefinition attributeDefn : constrainedAttributes)
        {
          // Each link gets this panel, not the tab content, so a successful creation replaces this
          // panel's children with the diagram and no delete button is added.
          this.add(new CreateFromAttributeLink(this, attributeDefn));
        }

        this.add(new Spacer(0, 10));

        hp = new HorizontalPanel(5);
        hp.add(new Label(UIMessages.OR));
        HyperlinkButton createFromScratch = new HyperlinkButton(WorkbenchMessages.CREATE_ONE_FROM_SCRATCH);
        createFromScratch.addActionListener(this);
        hp.add(createFromScratch);
        this.add(hp);
      }
    }

    @Override
    public void onActionPerformed(ActionEvent e)
    {
      // Read-only mode shows an error and builds nothing.
      if (Workbench.isReadOnly())
      {
        new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
        return;
      }
      
      // The from-scratch diagram has no states, is named with the translated PRIMARY message, and
      // is parented to the entity.
      StateTransitionDiagramDefinition stateTransition = (StateTransitionDiagramDefinition) MetadataType.STATE_TRANSITION_DIAGRAM.newInstance(_entityDefn.getRepository());
      stateTransition.setValue(StateTransitionDiagramDefinition.NAME, MetadataMessages.PRIMARY.translate());
      stateTransition.setParent(_entityDefn);

      try
      {
        // A failed commit shows an error, but the code then goes on to show the uncommitted
        // diagram anyway.
        stateTransition.commit();
      }
      catch (BaseException e2)
      {
        new ErrorDialog(e2).setVisible(true);
      }

      // Replaces the whole tab content, this panel included, with the diagram and a delete button
      // wired to the same confirmation dialog.
      _content.removeAll();
      _content.add(new StateTransitionDiagram(stateTransition));

      final Button delete = new Button(UIMessages.DELETE_STATE_TRANSITION);
      delete.setMarginLeft(103);
      delete.addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          new AreYouSureDeleteDialog(_entityDefn, _content, _form);    
        }
      });
      _content.add(delete);
    }
  }

  /**
   * A link to create a state transition diagram definition from the
   * constrained values of the attribute provided.
   */
  private static final class CreateFromAttributeLink extends HyperlinkButton implements ActionListener
  {
    /**
     * The creation panel whose children are replaced once the diagram is committed.
     */
    private VerticalPanel _parent;
    private AttributeDefinition _attributeDefn;
    
    /**
     * Constructor.
     * @param attributeDefn the attribute of interest.
     */
    private CreateFromAttributeLink(VerticalPanel parent, AttributeDefinition attributeDefn)
    {
      // The link text is the attribute name followed by an ellipsis.
      super(attributeDefn.getName() + "...");
      _parent = parent;
      _attributeDefn = attributeDefn;
      this.setPaddingLeft(20);
      addActionListener(this);
    }
    
    @Override
    public void onActionPerformed(ActionEvent e)
    {
      if (Workbench.isReadOnly())
      {
        new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
        return;
      }
      
      StateTransitionDiagramDefinition stateTransition = (StateTransitionDiagramDefinition) MetadataType.STATE_TRANSITION_DIAGRAM.newInstance(_attributeDefn.getRepository());
      // The diagram is named after the attribute's label and parented to the attribute's entity.
      stateTransition.setValue(StateTransitionDiagramDefinition.NAME, _attributeDefn.getLabel());
      stateTransition.setParent(_attributeDefn.getEntityDefinition());

      // States are laid out in a grid starting at (10,10), 150 apart across and 100 apart down.
      // The row wraps once left passes 615 (700 minus 85). Tracing: lefts go 10, 160, 310, 460,
      // 610; the next step gives 760, which resets left to 10 and moves top to 110. That makes
      // five states per row.
      int left = 10;
      int top = 10;
      int maxWidth = 700;
      for (ConstrainedValue cv : _attributeDefn.getConstrainedValues())
      {
        StateDefinition state = (StateDefinition) MetadataType.STATE.newInstance(stateTransition.getRepository());
        // Each state is named by the value's display text, with getDisplay called with false.
        state.setValue(StateDefinition.NAME, cv.getDisplay(false));
        state.setParent(stateTransition);
        // A record is in this state when the attribute equals the value's code.
        Expression expr = _attributeDefn.isEqualTo(cv.getCode());
        state.setValue(StateDefinition.EXPRESSION, expr);
        state.setValue(StateDefinition.LEFT, left);
        state.setValue(StateDefinition.TOP, top);
        stateTransition.addState(state);

        // The first constrained value becomes the initial state; later values leave it unchanged.
        if (stateTransition.getInitialState() == null) stateTransition.setValue(StateTransitionDiagramDefinition.INITIAL_STATE, state);
       
        // Update position for next state
        left += 150;
        if (left > (maxWidth - 85))
        {
          left = 10;
          top += 100;
        }
      }

      try
      {
        // The view changes only after a successful commit; on failure the error is shown and the
        // creation links stay.
        stateTransition.commit();
        _parent.removeAll();
        _parent.add(new StateTransitionDiagram(stateTransition));
      }
      catch (BaseException e2)
      {
        new ErrorDialog(e2).setVisible(true);
      }
    }
  }
}
