/*
 * Lets a user set, for each action of one entity, whether a role grants it and what extra
 * expression criteria limit it, with support for a role that inherits from a parent role. The
 * constructor builds one row panel per action and keys it by action, so the package-level
 * accessors can later read each action's result. Each row creates its details panel lazily; once
 * that panel exists, its controls supply the values, and until then the values come from the role
 * definition unchanged. Pressing OK reads every action's expression first, so an invalid
 * expression shows an error and keeps the dialog open.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.ui.expression.ExpressionEditor;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.HashMap;
import java.util.Map;

public class EntityActionsDialogOrig extends Dialog
{
  private EntityDefinition _entityDefn;
  /**
   * One row panel per action of the entity, filled in the constructor; the accessors below expect
   * an action from that same entity.
   */
  private Map<ActionDefinition, EntityActionPanel> _panelsByAction = new HashMap();

  public EntityActionsDialogOrig(RoleDefinition roleDefn, EntityDefinition entityDefn)
  {
    super(WorkbenchMessages.GRANTED_PERMISSIONS_FOR_X.args(entityDefn.getName()), 750, 475, true, Buttons.OK_CANCEL);

    _entityDefn = entityDefn;

    VerticalPanel panel = new VerticalPanel(10);

    if (roleDefn.getInheritsFrom() != null)
    {
      Label l = new Label("Permissions for this role are inherited from " + roleDefn.getInheritsFrom().getName() + ".  Click \"Show Details\" beside any action you wish to override.");
      l.setWordWrap(true);
      panel.add(l);
    }

    for (ActionDefinition actionDefn : entityDefn.getActions())
    {
      EntityActionPanel actionPanel = new EntityActionPanel(roleDefn, actionDefn);
      panel.add(actionPanel);
      _panelsByAction.put(actionDefn, actionPanel);
    }

    setContent(panel);

    // Starts at 300 plus 20 per action and is clamped to the range 300 to 475; for example, 5
    // actions give 400 and 10 actions give 500, which is cut to 475, and a role with a parent then
    // gets another 100, making 575.
    int height = Math.max(300, Math.min(475, 300 + (entityDefn.getActions().size() * 20)));
    if (roleDefn.getInheritsFrom() != null)
      height += 100;
    
    setHeight(height);
  }

  protected void doOkay()
  {
    try
    {
      // validate every action's expression before closing
      for (ActionDefinition actionDefn : _entityDefn.getActions())
      {
        // The result is discarded; the call matters because an open details panel turns an editor
        // ValidationException into a BaseRuntimeException, which skips super.doOkay and is shown
        // below.
        getExpression(actionDefn);
      }

      super.doOkay();
    }
    catch (BaseRuntimeException e)
    {
      new MessageDialog(UIMessages.ERROR, e.getMessage()).setVisible(true);
    }
  }

  Boolean allow(ActionDefinition actionDefn)
  {
    return _panelsByAction.get(actionDefn).allow();
  }

  Expression getExpression(ActionDefinition actionDefn)
  {
    return _panelsByAction.get(actionDefn).getExpression();
  }

  ExpressionInheritance getExpressionInheritance(ActionDefinition actionDefn)
  {
    return _panelsByAction.get(actionDefn).getExpressionInheritance();
  }

  /**
   * One row per action, holding a bold checkbox and a Show/Hide Details link, with an optional
   * details panel below them.
   */
  private static final class EntityActionPanel extends VerticalPanel
  {
    private RoleDefinition _roleDefn;
    private ActionDefinition _actionDefn;
    private CheckBox _cb;
    private HyperlinkButton _toggleDetails;
    private EntityActionDetailsPanel _details;

    private EntityActionPanel(RoleDefinition roleDefn, ActionDefinition actionDefn)
    {
      _roleDefn = roleDefn;
      _actionDefn = actionDefn;

      // The value stays null when this role has no setting of its own, which below marks the label
      // as inherited and falls back to the parent's answer.
      Boolean value = roleDefn.getBooleanPermission(actionDefn, false);

      StringBuffer sb = new StringBuffer();
      sb.append(actionDefn.getName());

      if (roleDefn.getInheritsFrom() != null)
      {
        if (value == null)
        {
          value = roleDefn.getInheritsFrom().getBooleanPermission(actionDefn, true);
          sb.append(" (");
          sb.append(MetadataMessages.INHERITED.translate());
          sb.append(")");
        }
        else
        {
          sb.append(" (");
          sb.append(MetadataMessages.OVERRIDDEN.translate());
          sb.append(")");
        }
      }

      // Covers a role with no parent and no own setting, or a parent that also gives null, so the
      // checkbox starts unchecked.
      if (value == null)
        value = false;

      _cb = new CheckBox(sb.toString(), value.booleanValue());
      _cb.addStyle(Style.BOLD);

      // A role with a parent is edited only through the radio buttons in the details panel, so the
      // checkbox becomes a read-only display that the details panel keeps in step.
      if (roleDefn.getInheritsFrom() != null)
      {
        _cb.setEnabled(false);
      }

      // True only for a role with no parent, so only such roles react to clicks on the checkbox.
      if (_cb.isEnabled())
      {
        _cb.addValueListener(new ValueListener()
        {
          public void onValueChanged(ValueEvent e)
          {
            doCheckBoxClicked(true);
          }
        });
      }

      _toggleDetails = new HyperlinkButton(UIMessages.SHOW_DETAILS);
      _toggleDetails.addActionListener(new ActionListener()
      {
        public void onActionPerformed(ActionEvent e)
        {
          toggleDetails();
        }
      });

      FlowPanel fp = new FlowPanel();
      fp.add(_cb);
      fp.add(new Spacer(10, 0));
      fp.add(_toggleDetails);
      add(fp);

      if (_cb.isEnabled())
      {
        // Sets whether the details link starts visible to match the initial checkbox state,
        // without opening the details.
        doCheckBoxClicked(false);
      }
    }

    /**
     * Shows the details link only while the action is checked; a real click passes true so that
     * checking also opens the details, and unchecking hides any open details.
     */
    private void doCheckBoxClicked(boolean showDetails)
    {
      if (_cb.getValue())
      {
        _toggleDetails.setVisible(true);
        
        if (showDetails)
        {
          toggleDetails();
        }
      }
      else
      {
        _toggleDetails.setVisible(false);
        
        if (_details != null && _details.isVisible())
          toggleDetails();
      }
    }

    /**
     * For a role with a parent, the radio choice wins once details exist; otherwise the role's own
     * value is returned, where null means no override.
     */
    private Boolean allow()
    {
      if (_roleDefn.getInheritsFrom() != null)
      {
        if (_details != null)
          return _details.allow();

        return _roleDefn.getBooleanPermission(_actionDefn, false);
      }
      
      return _cb.getValue();
    }

    /**
     * Until the details panel exists, the role's stored expression is returned without any
     * validation.
     */
    private Expression getExpression()
    {
      if (_details != null)
        return _details.getExpression();

      return _roleDefn.getExpression(_actionDefn, false);
    }

    /**
     * Without details, a stored inheritance is reported only for a role with a parent, and it may
     * itself be null.
     */
    private ExpressionInheritance getExpressionInheritance()
    {
      if (_details != null)
        return _details.getExpressionInheritance();
      
      if (_roleDefn.getInheritsFrom() != null)
      {
        RolePermissionDefinition permission = _roleDefn.getPermission(_actionDefn, false);
        
        if (permission != null)
        {
          return permission.getInheritance();
        }
        
        return null;
      }

      return null;
    }

    /**
     * The first call builds the details panel, adds it below the row and switches the link text to
     * Hide; later calls only flip visibility and the text.
     */
    private void toggleDetails()
    {
      if (_details != null)
      {
        if (_details.isVisible())
        {
          _details.setVisible(false);
          _toggleDetails.setText(UIMessages.SHOW_DETAILS);
        }
        else
        {
          _details.setVisible(true);
          _toggleDetails.setText(UIMessages.HIDE_DETAILS);
        }
      }
      else
      {
        _details = new EntityActionDetailsPanel(_cb, _roleDefn, _actionDefn);
        add(_details);
        _toggleDetails.setText(UIMessages.HIDE_DETAILS);
      }
    }
  }

  /**
   * Holds the grant choice, the criteria editor and, when the parent grants the action, the
   * parent's criteria plus an inheritance strategy field.
   */
  private static final class EntityActionDetailsPanel extends VerticalPanel implements ValueListener
  {
    private CheckBox _grantedCheckBox;
    private RoleDefinition _roleDefn;
    private ActionDefinition _actionDefn;
    private ExpressionEditor _editor;
    private EnumField<ExpressionInheritance> _inheritance;
    private VerticalPanel _inheritancePanel;
    private RadioButtonGroup<Boolean> _allowed;
    private VerticalPanel _content;
    /**
     * The parent role's grant for this action, with null treated as false; the checkbox shows it
     * while the role inherits.
     */
    private Boolean _inheritedAllowed;

    private EntityActionDetailsPanel(CheckBox grantedCheckBox, RoleDefinition roleDefn, ActionDefinition actionDefn)
    {
      super(10);

      _grantedCheckBox = grantedCheckBox;
      _roleDefn = roleDefn;
      _actionDefn = actionDefn;

      setFullWidth();
      setMargin(5, 10, 5, 20);

      RoleDefinition inheritsFrom = roleDefn.getInheritsFrom();
      EntityDefinition entityDefn = actionDefn.getEntityDefinition();

      if (inheritsFrom != null)
      {
        // The radio values are null for inherit, true for grant and false for revoke.
        _allowed = new RadioButtonGroup();
        VerticalPanel radioButtons = new VerticalPanel();

        _inheritedAllowed = inheritsFrom.getBooleanPermission(actionDefn, true);

        if (_inheritedAllowed == null)
          _inheritedAllowed = false;

        Message inheritedLabel = null;
        if (_inheritedAllowed)
        {
          inheritedLabel = MetadataMessages.INHERITED_GRANTED;
        }
        else
        {
          inheritedLabel = MetadataMessages.INHERITED_NOT_GRANTED;
        }

        radioButtons.add(new RadioButton(_allowed, null, inheritedLabel));
        radioButtons.add(new RadioButton(_allowed, true, MetadataMessages.GRANT));
        radioButtons.add(new RadioButton(_allowed, false, MetadataMessages.REVOKE));
        // A null own setting selects the inherited option.
        _allowed.setValue(roleDefn.getBooleanPermission(actionDefn, false));
        _allowed.addValueListener(this);

        add(radioButtons);
      }

      _content = new VerticalPanel(10);

      Label l = new Label(WorkbenchMessages.MEMBERS_OF_ROLE_X_MAY_EXECUTE_Y_ANY_Z.args(roleDefn.getName(), actionDefn.getName(), entityDefn.getName()));
      _content.add(l);

      Expression expr = roleDefn.getExpression(actionDefn, false);
      // Defaults to AND when the role stores no permission or no inheritance for the action.
      ExpressionInheritance exprInheritance = getInheritance(roleDefn, actionDefn);

      _editor = new ExpressionEditor(entityDefn, expr, WorkbenchMessages.NO_ADDITIONAL_CRITERIA);

      // The parent's criteria and the inheritance strategy are offered only when the parent grants
      // the action; otherwise the editor is added on its own.
      if (inheritsFrom != null && _inheritedAllowed)
      {
        _inheritancePanel = new VerticalPanel(10);
        _inheritancePanel.setFullWidth();
        _inheritancePanel.add(new Label(WorkbenchMessages.THIS_ROLE_IS_INHERITED_DETAIL_MESSAGE.args(inheritsFrom.getName(), actionDefn.getName())));

        // Shown when the parent has no expression for the action; the parent's expression text
        // replaces it when one exists.
        String inheritFromExprText = UIMessages.ALL_OBJECTS.args(entityDefn.getPlural()).translate();
        Expression inheritFromExpr = inheritsFrom.getExpression(actionDefn, true);

        if (inheritFromExpr != null)
        {
          inheritFromExprText = inheritFromExpr.toString();
        }

        VerticalPanel col2 = new VerticalPanel();
        col2.setMarginLeft(20);
        l = new Label(inheritFromExprText, Style.FIELD_VIEWER);
        l.setFont(new Font(2));
        col2.add(l);

        HyperlinkButton copyInheritFromExpression = new HyperlinkButton(WorkbenchMessages.COPY_THIS_CRITERIA.args(inheritsFrom.getName()));
        copyInheritFromExpression.addActionListener(new ActionListener()
        {
          public void onActionPerformed(ActionEvent e)
          {
            doCopyInheritFromExpression();
          }
        });
        col2.add(copyInheritFromExpression);

        _inheritancePanel.add(col2);
        _inheritancePanel.add(new Label(WorkbenchMessages.YOU_MAY_SPECIFY_ADDITIONAL_CRITERIA_MESSAGE));

        _inheritance = new EnumField(WorkbenchMessages.INHERITANCE_STRATEGY, true, ExpressionInheritance.class);
        _inheritance.setDisplayPlaceholder(false);
        _inheritance.setValue(exprInheritance);
        FieldPanel inheritanceStrategy = new FieldPanel(_inheritance, true);
        _inheritancePanel.add(inheritanceStrategy);
        inheritanceStrategy.setWidth(250);

        VerticalPanel wrapper = new VerticalPanel(10);
        wrapper.setFullWidth();

        HorizontalPanel inheritanceLabelRow = new HorizontalPanel(10);
        l = new Label(WorkbenchMessages.THIS_ROLE_IS_INHERITED_MESSAGE.args(inheritsFrom.getName()));
        l.setContainsHTML(true);
        inheritanceLabelRow.add(l);
        HyperlinkButton showRulesLink = new HyperlinkButton(WorkbenchMessages.SHOW_INHERITANCE_RULES);
        showRulesLink.addActionListener(new ActionListener()
        {
          public void onActionPerformed(ActionEvent e)
          {
            toggleRules((HyperlinkButton)e.getSource());
          }
        });
        inheritanceLabelRow.add(showRulesLink);
        wrapper.add(inheritanceLabelRow);

        _inheritancePanel.setMarginLeft(20);
        // Starts hidden; the Show Inheritance Rules link toggles it.
        _inheritancePanel.setVisible(false);
        wrapper.add(_inheritancePanel);

        wrapper.add(_editor);
        _content.add(wrapper);
      }
      else
      {
        _content.add(_editor);
      }

      add(_content);

      // Brings the content visibility and the row checkbox in line with the initial radio choice;
      // the null event is never read.
      if (inheritsFrom != null)
        onValueChanged(null);
    }

    /**
     * Reads the role's own stored permission and returns its inheritance, or AND when either is
     * missing.
     */
    private static ExpressionInheritance getInheritance(RoleDefinition role, ActionDefinition actionDefn)
    {
      RolePermissionDefinition permission = role.getPermission(actionDefn, false);

      ExpressionInheritance exprInheritance = null;
      if (permission != null)
      {
        exprInheritance = permission.getInheritance();
      }
      
      if (exprInheritance == null)
        exprInheritance = ExpressionInheritance.AND;

      return exprInheritance;
    }
    
    /**
     * Flips the rules panel and the link text together, so the text always names the next action.
     */
    private void toggleRules(HyperlinkButton showRulesLink)
    {
      if (_inheritancePanel.isVisible())
      {
        showRulesLink.setText(WorkbenchMessages.SHOW_INHERITANCE_RULES);
        _inheritancePanel.setVisible(false);
      }
      else
      {
        showRulesLink.setText(WorkbenchMessages.HIDE_INHERITANCE_RULES);
        _inheritancePanel.setVisible(true);
      }
    }

    private void doCopyInheritFromExpression()
    {
      // Copies the parent's current expression into the editor, replacing what is there.
      Expression expr = _roleDefn.getInheritsFrom().getExpression(_actionDefn, true);
      _editor.setExpression(expr);
    }

    private Boolean allow()
    {
      // Without a parent the action counts as granted only while the checkbox is checked.
      if (_allowed == null)
        return _grantedCheckBox.getValue();

      // Null means the inherited option is selected.
      return _allowed.getValue();
    }

    /**
     * Returns the edited expression only when the action is explicitly granted; inherit or revoke
     * gives null.
     */
    private Expression getExpression()
    {
      Boolean allowed = allow();

      if (allowed != null && allowed)
      {
        try
        {
          return _editor.getExpression();
        }
        catch (ValidationException e)
        {
          // Wrapping lets the dialog's OK handler catch one unchecked exception type and show its
          // message.
          throw new BaseRuntimeException(e);
        }
      }

      return null;
    }

    /**
     * A strategy is returned only for an explicit grant when the parent grants too, since the
     * field exists only then.
     */
    private ExpressionInheritance getExpressionInheritance()
    {
      Boolean allowed = allow();

      if (allowed != null && allowed)
      {
        if (_inheritance != null)
          return _inheritance.getValue();
      }

      return null;
    }

    /**
     * The criteria area shows only for an explicit grant, and the checkbox follows the choice, or
     * the parent's value while inheriting; for example, a parent that grants plus the inherit
     * option hides the criteria but leaves the checkbox checked.
     */
    public void onValueChanged(ValueEvent e)
    {
      Boolean allowed = allow();

      if (allowed != null && allowed)
        _content.setVisible(true);
      else
        _content.setVisible(false);

      if (allowed != null)
        _grantedCheckBox.setValue(allowed);
      else
        _grantedCheckBox.setValue(_inheritedAllowed);
    }
  }
}
