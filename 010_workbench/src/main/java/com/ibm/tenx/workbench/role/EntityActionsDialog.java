/*
 * Edits, for one role and one entity, which of the entity's actions the role may run and under
 * what enablement rule. Each table row keeps a committed state (_allow, _expr, _exprInheritance)
 * next to pending edits held in its checkboxes and in _changedExpr and _changedExprInheritance. OK
 * copies pending into committed, and reopening the dialog copies committed back into the controls,
 * so an edit left by Cancel is discarded on the next show. Callers read only the committed state,
 * through isGranted, getExpression and getExpressionInheritance. A nested expression dialog edits
 * a row's pending rule and hands it back through setExpressionAndInheritance.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.ui.expression.ExpressionEditor;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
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
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityActionsDialog extends Dialog
{
  private EntityActionsTable _table;
  /**
   * False until the first setVisible call, so the first showing keeps the state loaded by the
   * rows' constructors; every later show reverts the rows to their committed state.
   */
  private boolean _refreshNeeded;

  public EntityActionsDialog(RoleDefinition roleDefn, EntityDefinition entityDefn)
  {
    super(WorkbenchMessages.GRANTED_PERMISSIONS_FOR_X.args(entityDefn.getName()), 750, 475, true, Buttons.OK_CANCEL);
    _table = new EntityActionsTable(roleDefn, entityDefn);
    setContent(_table);
  }

  /**
   * Returns the row's committed grant: true, false, or null when the action is inherited or when
   * neither Grant nor Revoke was checked. The action must be one of the entity's actions,
   * otherwise the map lookup yields null and a NullPointerException follows; the same holds for
   * the two getters below.
   */
  Boolean isGranted(ActionDefinition actionDefn)
  {
    return _table.allow(actionDefn);
  }
  
  Expression getExpression(ActionDefinition actionDefn)
  {
    return _table.getExpression(actionDefn);
  }
  
  ExpressionInheritance getExpressionInheritance(ActionDefinition actionDefn)
  {
    return _table.getExpressionInheritance(actionDefn);
  }

  @Override
  public void setVisible(boolean visible)
  {
    if (visible && _refreshNeeded)
    {
      _table.revert();
    }
    super.setVisible(visible);
    _refreshNeeded = true;
  }

  protected void doOkay()
  {
    // Rows commit first, so the committed state is already updated when the base OK handling runs.
    _table.save();
    super.doOkay();
  }

  private static final class EntityActionsTable extends Table
  {
    private static final String ACTION = "action";
    private static final String GRANT = "grant";
    private static final String REVOKE = "revoke";
    private static final String INHERIT = "inherit";
    private static final String EXPRESSION = "expression";
    
    /**
     * Keyed by action for the lookups below; it holds the same row objects that are passed to
     * setRows.
     */
    private Map<ActionDefinition, EntityActionRow> _rowsByAction = new HashMap<>();

    private EntityActionsTable(RoleDefinition roleDefn, EntityDefinition entityDefn)
    {
      super(Actions.NONE, false);
      // All rows are held in memory and supplied at once by setRows, with paging turned off; both
      // fetch overloads below throw UnsupportedOperationException.
      setPagingBarsVisible(false);
      setPageSize(0);
      setSelectable(false);
      addColumn(ACTION, MetadataMessages.ACTION);
      addColumn(GRANT, MetadataMessages.GRANT);
      // Revoke and Inherit columns exist only for a role with a parent, matching the rows, whose
      // _revoke and _inherit checkboxes stay null otherwise.
      if (roleDefn.getInheritsFrom() != null)
      {
        addColumn(REVOKE, MetadataMessages.REVOKE);
        addColumn(INHERIT, MetadataMessages.INHERIT);
      }
      addColumn(EXPRESSION, MetadataMessages.ENABLEMENT_RULE);

      List<TableRow> rows = new ArrayList<>();
      for (ActionDefinition actionDefn : entityDefn.getActions())
      {
        EntityActionRow row = new EntityActionRow(roleDefn, actionDefn);
        rows.add(row);
        _rowsByAction.put(actionDefn, row);
      }

      setRows(rows);
    }

    private void revert()
    {
      for (EntityActionRow row : _rowsByAction.values())
      {
        row.revert();
      }
    }

    private Boolean allow(ActionDefinition actionDefn)
    {
      return _rowsByAction.get(actionDefn).allow();
    }
    
    private Expression getExpression(ActionDefinition actionDefn)
    {
      return _rowsByAction.get(actionDefn).getExpression();
    }
    
    private ExpressionInheritance getExpressionInheritance(ActionDefinition actionDefn)
    {
      return _rowsByAction.get(actionDefn).getExpressionInheritance();
    }
    
    public TableData fetch(TableDataRequest request) throws BaseException
    {
      throw new UnsupportedOperationException();
    }

    public TableData fetch(List<String> keys)
    {
      throw new UnsupportedOperationException();
    }

    private void save()
    {
      // Casts each row, which relies on every row having been created as an EntityActionRow in the
      // constructor.
      for (TableRow row : getRows())
      {
        ((EntityActionRow)row).save();
      }
    }
  }

  /**
   * One action's row, which listens to its own checkboxes to keep Grant, Revoke and Inherit
   * consistent and to refresh the rule link.
   */
  private static final class EntityActionRow extends DefaultTableRow implements ValueListener
  {
    private RoleDefinition _roleDefn;
    private ActionDefinition _actionDefn;
    /**
     * _allow, _expr and _exprInheritance are the committed values read by the dialog; the _changed
     * fields are pending edits from the expression dialog, and only save copies them over.
     */
    private Boolean _allow;
    private Expression _expr;
    private ExpressionInheritance _exprInheritance;
    private Expression _changedExpr;
    private ExpressionInheritance _changedExprInheritance;
    private CheckBox _grant;
    private CheckBox _revoke;
    private CheckBox _inherit;
    private HyperlinkButton _exprLink;

    private EntityActionRow(RoleDefinition roleDefn, ActionDefinition actionDefn)
    {
      super(actionDefn.getIdentifier().getId());
      _roleDefn = roleDefn;
      _actionDefn = actionDefn;
      _expr = roleDefn.getExpression(actionDefn, false);
      _changedExpr = _expr;
      _exprInheritance = getInheritance(roleDefn, actionDefn);
      _changedExprInheritance = _exprInheritance;

      setValue(EntityActionsTable.ACTION, actionDefn.getName());
      _grant = new CheckBox();
      _grant.addValueListener(this);
      setValue(EntityActionsTable.GRANT, _grant);
      if (roleDefn.getInheritsFrom() != null)
      {
        _revoke = new CheckBox();
        _revoke.addValueListener(this);
        setValue(EntityActionsTable.REVOKE, _revoke);
        _inherit = new CheckBox();
        _inherit.addValueListener(this);
        setValue(EntityActionsTable.INHERIT, _inherit);
      }
      _exprLink = new HyperlinkButton();
      _exprLink.addActionListener(new ActionListener()
      {
        public void onActionPerformed(ActionEvent e)
        {
          doEditExpression();
        }
      });
      setValue(EntityActionsTable.EXPRESSION, _exprLink);

      // A null own permission means none is set for this role. A plain role shows it as unchecked;
      // a role with a parent shows it as inherited, with Grant mirroring the parent's permission
      // and both Grant and Revoke disabled.
      Boolean value = _roleDefn.getBooleanPermission(_actionDefn, false);
      if (_roleDefn.getInheritsFrom() == null)
      {
        // Plain role, no inheritance
        if (value == null)
        {
          value = false;
        }
        _grant.setValue(value);
      }
      else
      {
        if (value == null)
        {
          //no explicit permission specified, inherit from parent
          _inherit.setValue(true);
          value = _roleDefn.getInheritsFrom().getBooleanPermission(_actionDefn, true);
          _grant.setValue(value);
          _grant.setEnabled(false);
          _revoke.setValue(false);
          _revoke.setEnabled(false);
        }
        else
        {
          // An explicit permission shows as exactly one of Grant or Revoke checked.
          _grant.setEnabled(true);
          _revoke.setEnabled(true);
          _grant.setValue(value);
          _revoke.setValue(!value);
        }
      }
      
      updateExpression();
      // Saving here turns the loaded checkbox state into the committed state, so an inherited
      // action starts with _allow, _expr and _exprInheritance all null.
      save();
    }
    
    private static ExpressionInheritance getInheritance(RoleDefinition role,
        ActionDefinition actionDefn)
    {
      // Falls back to AND when the role has no permission entry for the action, or the entry has
      // no inheritance set, so the result is never null.
      RolePermissionDefinition permission = role.getPermission(actionDefn, false);
      ExpressionInheritance exprInheritance = null;
      if (permission != null)
      {
        exprInheritance = permission.getInheritance();
      }
      if (exprInheritance == null)
      {
        //the default is to perform an AND
        exprInheritance = ExpressionInheritance.AND;
      }
      
      return exprInheritance;
    }

    private void doEditExpression()
    {
      // The dialog is seeded with the pending rule, not the committed one, so repeated edits
      // before OK build on each other.
      new EntityActionExpressionDialog(this, _roleDefn, _actionDefn, _changedExpr, _changedExprInheritance).setVisible(true);
    }    

    private Boolean allow()
    {
      return _allow;
    }
    
    private Expression getExpression()
    {
      return _expr;
    }
    
    private ExpressionInheritance getExpressionInheritance()
    {
      return _exprInheritance;
    }

    /**
     * Restores the controls and pending values from the committed state. A committed inheritance
     * of null, left by saving an inherited action, becomes AND. With a parent, a null _allow is
     * shown as inherited, with Grant copying the parent's permission; otherwise exactly one of
     * Grant or Revoke is checked. A plain role checks Grant only when _allow is true.
     */
    private void revert()
    {
      _changedExpr = _expr;
      _changedExprInheritance = (_exprInheritance != null) ? _exprInheritance : ExpressionInheritance.AND;
      if (_inherit != null)
      {
        if (_allow == null)
        {
          //inherit from parent role
          _inherit.setValue(true);
          boolean value = _roleDefn.getInheritsFrom().getBooleanPermission(_actionDefn, true);
          _grant.setValue(value);
          _revoke.setValue(!value);
        }
        else
        {
          _inherit.setValue(false);
          _grant.setValue(_allow);
          _revoke.setValue(!_allow);
        }
      }
      else
      {
        _grant.setValue(_allow != null && _allow == true);
      }
      
      updateExpression();
    }

    /**
     * Commits the controls. Example with a parent: Inherit unchecked, Grant unchecked and Revoke
     * checked gives _allow false and copies the pending rule, while Inherit checked gives _allow
     * null and drops the rule and its inheritance. If neither box is checked outside inherit mode,
     * _allow is null but the pending rule is still copied.
     */
    private void save()
    {
      if (_inherit != null && _inherit.getValue())
      {
        _allow = null;
        // No expression or inheritance applicable
        _expr = null;
        _exprInheritance = null;
      }
      else
      {
        if (_grant.getValue())
        {
          _allow = true;
        }
        else if (_revoke != null && _revoke.getValue())
        {
          _allow = false;
        }
        else
        {
          _allow = null;
        }
        _expr = _changedExpr;
        _exprInheritance = _changedExprInheritance;
      }
    }

    /**
     * Keeps the three boxes consistent and then refreshes the rule link. Checking Inherit disables
     * Grant and Revoke and shows the parent's permission in Grant; unchecking it re-enables both
     * and checks Grant if neither is set. With a parent, Grant and Revoke act as opposites. The
     * Revoke branch only runs with a parent, where _inherit, created alongside _revoke, is never
     * null.
     */
    public void onValueChanged(ValueEvent e)
    {
      if (e.getSource() == _inherit)
      {
        if (_inherit.getValue())
        {
          //inherit from parent role
          boolean value = _roleDefn.getInheritsFrom().getBooleanPermission(_actionDefn, true);
          _grant.setValue(value);
          _grant.setEnabled(false);
          _revoke.setValue(false);
          _revoke.setEnabled(false);
        }
        else
        {
          _grant.setEnabled(true);
          _revoke.setEnabled(true);
          if (!_grant.getValue() && !_revoke.getValue())
          {
            _grant.setValue(true);
          }
        }
      }
      else if (e.getSource() == _grant)
      {
        if (_grant.getValue())
        {
          //no Revoke option without a parent role
          if (_revoke != null)
          {
            _revoke.setValue(false);
          }
        }
        else
        {
          if (_revoke != null)
          {
            _revoke.setValue(true);
          }
        }
      }
      else if (e.getSource() == _revoke)
      {
        // Ensure consistency
        if (_revoke.getValue())
        {
          _grant.setValue(false);
        }
        else if (!_inherit.getValue())
        {
          // Outside inherit mode, clearing Revoke turns Grant back on so one of the two is always set. Setting Grant
          // fires its own listener, which sets Revoke again consistently.
          _grant.setValue(true);
        }
      }
      
      updateExpression();
    }

    /**
     * Called by the expression dialog on OK. It changes only the pending values, which reach the
     * committed ones when the main dialog saves.
     */
    private void setExpressionAndInheritance(Expression expr, ExpressionInheritance exprInheritance)
    {
      _changedExpr = expr;
      _changedExprInheritance = exprInheritance;
      updateExpression();
    }

    /**
     * Sets the rule link's text to the rule that would apply, and enables the link only while
     * Grant is checked outside inherit mode. An unchecked Grant shows N/A, and inheriting shows
     * the parent's expression. Otherwise the pending rule is shown, combined with the parent's
     * rule for a role with a parent, and a null rule reads as any viewable object of the entity.
     */
    private void updateExpression()
    {
      Object text = UIMessages.N_A;
      if (_grant.getValue())
      {
        if (_roleDefn.getInheritsFrom() != null)
        {
          Expression inheritFromExpr = _roleDefn.getInheritsFrom().getExpression(_actionDefn, true);
          if (_inherit.getValue())
          {
            if (inheritFromExpr == null)
            {
              text = MetadataMessages.ANY_VIEWABLE_X.args(
                  _actionDefn.getEntityDefinition().getName());
            }
            else
            {
              text = inheritFromExpr.toString();
            }
          }
          else
          {
            Expression expr = null;
            // Switching on a null enum throws NullPointerException, so _changedExprInheritance
            // must stay non-null; getInheritance and revert both default it to AND. Example:
            // OVERRIDE with no own rule gives a null expr and the any-viewable text.
            switch (_changedExprInheritance)
            {
              case AND:
                expr = Expression.and(inheritFromExpr, _changedExpr);
                break;
              case OR:
                expr = Expression.or(inheritFromExpr, _changedExpr);
                break;
              case OVERRIDE:
                expr = _changedExpr;
                break;
              default:
                throw new BaseRuntimeException();
            }
            if (expr == null)
            {
              text = MetadataMessages.ANY_VIEWABLE_X.args(
                  _actionDefn.getEntityDefinition().getName());
            }
            else
            {
              text = expr.toString();
            }
          }
        }
        else
        {
          if (_changedExpr == null)
          {
            text = MetadataMessages.ANY_VIEWABLE_X.args(
                _actionDefn.getEntityDefinition().getName());
          }
          else
          {
            text = _changedExpr.toString();
          }
        }
      }
      else
      {
        text = UIMessages.N_A;
      }
      //no expression for Revoke or Inherit
      boolean enabled = (_grant.getValue() && (_inherit == null || !_inherit.getValue()));
      _exprLink.setEnabled(enabled);
      _exprLink.setText(text);
    }
  }

  /**
   * Edits one row's pending rule. When the role's parent grants the action, the dialog also shows
   * the parent's rule, a link that copies it into the editor and a strategy picker, all in a panel
   * that stays hidden until the show-rules link is pressed.
   */
  private static final class EntityActionExpressionDialog extends Dialog
  {
    private EntityActionRow _row;
    private RoleDefinition _roleDefn;
    private ActionDefinition _actionDefn;
    private ExpressionEditor _editor;
    private VerticalPanel _inheritancePanel;
    private EnumField<ExpressionInheritance> _inheritance;

    private EntityActionExpressionDialog(EntityActionRow row, RoleDefinition roleDefn, ActionDefinition actionDefn,
        Expression expr, ExpressionInheritance exprInheritance)
    {
      super("When is \"" + actionDefn.getName() + "\" valid?", 800, 400, true, Buttons.OK_CANCEL);
      _row = row;
      _roleDefn = roleDefn;
      _actionDefn = actionDefn;
      RoleDefinition inheritsFrom = roleDefn.getInheritsFrom();
      
      EntityDefinition entityDefn = actionDefn.getEntityDefinition();
      VerticalPanel content = new VerticalPanel(10);
      Label l;
      l = new Label(WorkbenchMessages.MEMBERS_OF_ROLE_X_MAY_EXECUTE_Y_ANY_Z.args(
          roleDefn.getName(), actionDefn.getName(), entityDefn.getName()));
      content.add(l);
      _editor = new ExpressionEditor(entityDefn, expr, WorkbenchMessages.NO_ADDITIONAL_CRITERIA);
      if (inheritsFrom != null &&
          inheritsFrom.getBooleanPermission(actionDefn, true))
      {
        _inheritancePanel = new VerticalPanel(10);
        _inheritancePanel.setFullWidth();
        _inheritancePanel.add(new Label(WorkbenchMessages.THIS_ROLE_IS_INHERITED_DETAIL_MESSAGE.args(
                inheritsFrom.getName(), actionDefn.getName())));

        // This text is shown as the parent's rule when the parent has no expression for the
        // action.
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
        HyperlinkButton copyInheritFromExpression = new HyperlinkButton(WorkbenchMessages.COPY_THIS_CRITERIA.args(
            inheritsFrom.getName()));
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

        HyperlinkButton showRulesLink =
            new HyperlinkButton(WorkbenchMessages.SHOW_INHERITANCE_RULES);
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
        // Starts hidden; toggleRules flips it and swaps the link text between show and hide.
        _inheritancePanel.setVisible(false);
        wrapper.add(_inheritancePanel);
        
        wrapper.add(_editor);
        content.add(wrapper);
      }
      else
      {
        content.add(_editor);
      }
      
      setContent(content);
    }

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
      Expression expr = _roleDefn.getInheritsFrom().getExpression(_actionDefn, true);
      // Replaces whatever is in the editor with the parent's expression, which may be null.
      _editor.setExpression(expr);
    }

    protected void doOkay()
    {
      try
      {
        // AND is used when no strategy field was built, that is, when the role has no parent or
        // the parent does not grant the action.
        ExpressionInheritance exprInheritance = ExpressionInheritance.AND;
        if (_inheritance != null)
        {
          exprInheritance = (ExpressionInheritance)_inheritance.getValue();
        }
        _row.setExpressionAndInheritance(_editor.getExpression(), exprInheritance);
        super.doOkay();
      }
      catch (ValidationException e)
      {
        // On a ValidationException the error is shown and super.doOkay is not reached; if the
        // exception came from reading the editor, the row is left unchanged too.
        new ErrorDialog(e).setVisible(true);
      }
    }
  }
}
