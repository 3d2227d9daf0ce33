/*
 * Shows and edits one role's create, read, update and delete permissions, its granted actions and
 * its row-level security for a single entity, as one table row. The constructor copies the role's
 * own expressions and their inheritance modes into fields, stores the entity, then fills the
 * permission columns, the "actions" column and the "rls" column for the given mode. In edit mode,
 * a change to read runs updateEditability, which enables or disables the other controls and
 * refreshes the link texts. The rls link opens an EntitySecurityDialog; the expressions it returns
 * replace the cached ones, and callers read them back through getExpression and
 * getExpressionInheritance. Action grants are read from the lazily built actions dialog, so
 * callers must check actionsEdited first.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.Permission;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.ListBoxBase;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.List;

/**
 * Row keyed by the entity key, whose columns are the four permission names plus "actions" and
 * "rls"; in view mode they hold text, in edit mode they hold controls.
 */
class EntityPermissionRow extends DefaultTableRow {
  /**
   * Column key under which the EntityDefinition itself is stored, so getEntity can read it back
   * from the row.
   */
  public static final String ENTITY = "entity";

  private FormMode _mode;
  private RoleDefinition _roleDefn;
  private EntityDefinition _entityDefn;
  private String _roleName;
  private RoleDefinition _inheritsFrom;
  /**
   * Working copies of the role's own expressions and inheritance modes; the security dialog
   * updates them, and this class never writes them back to _roleDefn.
   */
  private Expression _rls;
  private ExpressionInheritance _rlsInheritance;
  private Expression _createExpr;
  private ExpressionInheritance _createExprInheritance;
  private Expression _editExpr;
  private ExpressionInheritance _editExprInheritance;
  private Expression _deleteExpr;
  private ExpressionInheritance _deleteExprInheritance;
  /**
   * Created on the first click of the actions link and then reused; while it is null the actions
   * were never edited.
   */
  private EntityActionsDialog _actionsDialog;

  EntityPermissionRow(RoleDefinition roleDefn, EntityDefinition entityDefn, FormMode mode) {
    super(entityDefn.getKey());
    _roleDefn = roleDefn;
    _entityDefn = entityDefn;
    _mode = mode;
    _roleName = roleDefn.getName();
    _inheritsFrom = roleDefn.getInheritsFrom();
    // The false flag, unlike the true used when asking the parent role, fetches only this role's
    // own expression; READ's expression is the row-level security.
    _rls = roleDefn.getRowLevelSecurity(entityDefn, false);
    // getInheritance for READ gives the mode used to combine the local rls with the parent's.
    _rlsInheritance = getInheritance(roleDefn, entityDefn, Permission.READ);
    _createExpr = roleDefn.getExpression(entityDefn, Permission.CREATE, false);
    _createExprInheritance = getInheritance(roleDefn, entityDefn, Permission.CREATE);
    _editExpr = roleDefn.getExpression(entityDefn, Permission.UPDATE, false);
    _editExprInheritance = getInheritance(roleDefn, entityDefn, Permission.UPDATE);
    _deleteExpr = roleDefn.getExpression(entityDefn, Permission.DELETE, false);
    _deleteExprInheritance = getInheritance(roleDefn, entityDefn, Permission.DELETE);

    // Must run before the switch, because every setter below finds the entity through getEntity.
    setValue(ENTITY, entityDefn);

    // Order matters: the permission columns are filled first because getActionsText and getRlsText
    // read the READ column back through getBoolean, and updateEditability runs last because it
    // casts the "actions" and "rls" values to HyperlinkButton.
    switch (_mode) {
      case EDIT:
        setPermissionInEditMode(roleDefn, Permission.CREATE);
        setPermissionInEditMode(roleDefn, Permission.READ);
        setPermissionInEditMode(roleDefn, Permission.UPDATE);
        setPermissionInEditMode(roleDefn, Permission.DELETE);
        setActions(roleDefn);
        setRowLevelSecurity(roleDefn);
        updateEditability();
        break;
      case VIEW:
        setPermissionInViewMode(roleDefn, Permission.CREATE);
        setPermissionInViewMode(roleDefn, Permission.READ);
        setPermissionInViewMode(roleDefn, Permission.UPDATE);
        setPermissionInViewMode(roleDefn, Permission.DELETE);
        setActions(roleDefn);
        setRowLevelSecurity(roleDefn);
        break;
      default:
        // Only EDIT and VIEW rows are supported; any other form mode throws.
        throw new BaseRuntimeException();
    }
  }

  /**
   * Returns the inheritance recorded on the role's own permission, or AND when the role has no
   * such permission or it records none.
   */
  private static ExpressionInheritance getInheritance(RoleDefinition role,
      EntityDefinition entityDefn, Permission perm) {
    RolePermissionDefinition permission = role.getPermission(entityDefn, perm, false);
    ExpressionInheritance exprInheritance = null;
    if (permission != null) {
      exprInheritance = permission.getInheritance();
    }
    if (exprInheritance == null) {
      exprInheritance = ExpressionInheritance.AND;
    }
    return exprInheritance;
  }

  public EntityDefinition getEntity() {
    return (EntityDefinition) getValue(ENTITY);
  }

  /**
   * Renders Yes or No text. For example, a role with no own value whose parent grants it shows
   * "Yes", and a role that sets its own false while having a parent shows "No*".
   */
  private void setPermissionInViewMode(RoleDefinition role, Permission permission) {
    boolean overrides = false;
    Boolean roleValue = role.getBooleanPermission(getEntity(), permission, false);

    // If we inherit from another role, and we have an override, make the asterisk appear
    if (roleValue != null && _inheritsFrom != null) {
      overrides = true;
    } else if (_inheritsFrom != null) {
      // If we inherit from another role, show the inherited value rather than none
      roleValue = _inheritsFrom.getBooleanPermission(getEntity(), permission, true);
    }

    String value = UIMessages.NO.translate();
    if (roleValue != null && roleValue) {
      value = UIMessages.YES.translate();
    }
    if (overrides) {
      value += "*";
    }
    setValue(permission.name(), value);
  }

  /**
   * Without a parent role, a check box is used and a missing value becomes false. With a parent, a
   * list box offers the inherit entry plus No and Yes and is set to the role's own value, which is
   * null when the role sets none.
   */
  private void setPermissionInEditMode(RoleDefinition role, Permission permission) {
    RoleDefinition inheritsFrom = role.getInheritsFrom();
    Boolean value = role.getBooleanPermission(getEntity(), permission, false);

    if (inheritsFrom == null) {
      if (value == null) {
        value = false;
      }

      CheckBox cb = new CheckBox(value);
      setValue(permission.name(), cb);

      // Only READ gets a listener, because read gates whether the other permissions, actions and
      // rls can be edited.
      if (permission == Permission.READ) {
        cb.addValueListener(new ValueListener() {
          @Override
          public void onValueChanged(ValueEvent e) {
            doReadChanged();
          }
        });
      }
    } else {
      ListBox<Boolean> lb = new ListBox<Boolean>(MetadataMessages.INHERIT);
      lb.addItem(false, UIMessages.NO);
      lb.addItem(true, UIMessages.YES);
      lb.setValue(value);
      setValue(permission.name(), lb);

      if (permission == Permission.READ) {
        lb.addValueListener(new ValueListener() {
          @Override
          public void onValueChanged(ValueEvent e) {
            doReadChanged();
          }
        });
      }
    }
  }

  private void setActions(RoleDefinition role) {
    // The link's enabled state uses the permission resolved through inheritance, while its text
    // comes from the current READ column.
    boolean enabled = role.getBooleanPermission(getEntity(), Permission.READ, true);
    Object text = getActionsText();

    // If we have no actions defined, then always disable the link
    if (getEntity().getActions().isEmpty()) {
      enabled = false;
    }

    // EDIT gets a clickable link that opens the actions dialog; VIEW only shows the text.
    switch (_mode) {
      case EDIT:
        HyperlinkButton link = new HyperlinkButton(text);
        link.addActionListener(new ActionListener() {
          public void onActionPerformed(ActionEvent e) {
            doActionsClicked();
          }
        });

        link.setEnabled(enabled);
        setValue("actions", link);
        break;
      case VIEW:
        setValue("actions", text);
        break;
      default:
        throw new BaseRuntimeException();
    }
  }

  /**
   * Resolves read from the row value, then from the parent role, then false. Without read the text
   * is N/A. With read it lists the granted actions; for example, actions A, B and C with A and C
   * granted give "A, C", and none granted gives the "Edit..." prompt.
   */
  private Object getActionsText() {
    // In view mode this asks the role with inheritance; in edit mode it reads the READ control,
    // which can be null for a list box on inherit.
    Boolean enabled = getBoolean(Permission.READ);
    if (enabled == null) {
      if (_roleDefn.getInheritsFrom() != null) {
        enabled = _roleDefn.getInheritsFrom().getBooleanPermission(_entityDefn, Permission.READ,
            true);
      }

      if (enabled == null) {
        enabled = false;
      }
    }

    Object text = UIMessages.N_A;

    if (enabled) {
      List<ActionDefinition> actions = getEntity().getActions();
      if (actions.isEmpty()) {
        text = MetadataMessages.NO_ACTIONS_HAVE_BEEN_DEFINED;
        enabled = false;
      } else {
        StringBuffer sb = new StringBuffer();
        for (ActionDefinition actionDefn : actions) {
          // The grant for each action is looked up with inheritance, so grants that come from the
          // parent role are listed too.
          if (_roleDefn.getBooleanPermission(actionDefn, true)) {
            if (sb.length() > 0) {
              sb.append(", ");
            }
            sb.append(actionDefn.getName());
          }
        }

        if (sb.length() == 0) {
          text = MetadataMessages.EDIT.ellipsis();
        } else {
          text = sb.toString();
        }
      }
    }

    return text;
  }

  /**
   * Same as setActions but for the "rls" column: the link is enabled from the inherited read
   * permission and is never forced off here.
   */
  private void setRowLevelSecurity(RoleDefinition role) {
    boolean enabled = role.getBooleanPermission(getEntity(), Permission.READ, true);
    Object text = getRlsText();

    switch (_mode) {
      case EDIT:
        HyperlinkButton link = new HyperlinkButton(text);
        link.addActionListener(new ActionListener() {
          public void onActionPerformed(ActionEvent e) {
            doRlsClicked();
          }
        });

        link.setEnabled(enabled);
        setValue("rls", link);
        break;
      case VIEW:
        setValue("rls", text);
        break;
      default:
        throw new BaseRuntimeException();
    }
  }

  /**
   * These return the row's current value, and they can be null when no value is set and no
   * inherited one was found.
   */
  public Boolean allowCreate() {
    return getBoolean(Permission.CREATE);
  }

  public Boolean allowRead() {
    return getBoolean(Permission.READ);
  }

  public Boolean allowUpdate() {
    return getBoolean(Permission.UPDATE);
  }

  public Boolean allowDelete() {
    return getBoolean(Permission.DELETE);
  }

  /**
   * READ maps to the row-level security expression; the others map to their per-operation
   * expressions.
   */
  public Expression getExpression(Permission permission) {
    switch (permission) {
      case CREATE:
        return _createExpr;
      case READ:
        return _rls;
      case UPDATE:
        return _editExpr;
      case DELETE:
        return _deleteExpr;
      default:
        throw new BaseRuntimeException();
    }
  }

  public ExpressionInheritance getExpressionInheritance(Permission permission) {
    switch (permission) {
      case CREATE:
        return _createExprInheritance;
      case READ:
        return _rlsInheritance;
      case UPDATE:
        return _editExprInheritance;
      case DELETE:
        return _deleteExprInheritance;
      default:
        throw new BaseRuntimeException();
    }
  }

  /**
   * View mode asks the role itself; edit mode reads the control, and any column holding something
   * other than a CheckBox or ListBoxBase throws.
   */
  private Boolean getBoolean(Permission permission) {
    if (_mode == FormMode.VIEW) {
      return _roleDefn.getBooleanPermission(getEntity(), permission, true);
    } else {
      Object component = getValue(permission.name());
      if (component instanceof CheckBox) {
        return ((CheckBox) component).getValue();
      } else if (component instanceof ListBoxBase<?>) {
        // GenericsUtil gives the component back as a typed ListBox<Boolean> so its value can be
        // read without an unchecked cast here.
        ListBox<Boolean> lb = GenericsUtil.createParameterizedType(component);
        return lb.getValue();
      } else {
        throw new BaseRuntimeException();
      }
    }
  }

  /**
   * The dialog is reused, so earlier edits survive reopening, and it now being non-null makes
   * actionsEdited return true.
   */
  private void doActionsClicked() {
    if (_actionsDialog == null) {
      _actionsDialog = new EntityActionsDialog(_roleDefn, getEntity());
    }
    _actionsDialog.setVisible(true);
  }

  /**
   * Resolves create, update and delete one by one as row value, else the parent's inherited value,
   * else false, and passes them to the dialog with the cached expressions.
   */
  private void doRlsClicked() {
    Boolean createEnabled = getBoolean(Permission.CREATE);
    Boolean editEnabled = getBoolean(Permission.UPDATE);
    Boolean deleteEnabled = getBoolean(Permission.DELETE);

    if (createEnabled == null) {
      if (_inheritsFrom == null) {
        createEnabled = false;
      } else {
        // The parent is asked by the entity's identifier here rather than by the EntityDefinition.
        createEnabled = _inheritsFrom.getBooleanPermission(getEntity().getIdentifier(),
            Permission.CREATE, true);
      }
    }

    if (editEnabled == null) {
      if (_inheritsFrom == null) {
        editEnabled = false;
      } else {
        editEnabled = _inheritsFrom.getBooleanPermission(getEntity().getIdentifier(),
            Permission.UPDATE, true);
      }
    }

    if (deleteEnabled == null) {
      if (_inheritsFrom == null) {
        deleteEnabled = false;
      } else {
        deleteEnabled = _inheritsFrom.getBooleanPermission(getEntity().getIdentifier(),
            Permission.DELETE, true);
      }
    }

    final EntitySecurityDialog dialog = new EntitySecurityDialog(getEntity(), createEnabled,
        editEnabled, deleteEnabled, _roleName, _inheritsFrom, _rls, _rlsInheritance, _createExpr,
        _createExprInheritance, _editExpr, _editExprInheritance, _deleteExpr, _deleteExprInheritance);

    // A cancelled close changes nothing. Otherwise rls is always replaced, while the create, edit
    // and delete expressions are replaced only when the dialog reports them enabled, so a disabled
    // operation keeps its earlier expression. The link text is then refreshed; that cast holds
    // because this listener exists only in edit mode.
    dialog.addListener(new WindowListener() {
      public void windowClosed(WindowEvent e) {
        if (!e.isCancelled()) {
          EntitySecurityDialog d = (EntitySecurityDialog) e.getSource();

          _rls = d.getExpression(Permission.READ);
          _rlsInheritance = d.getExpressionInheritance(Permission.READ);

          if (d.isCreateEnabled()) {
            _createExpr = d.getExpression(Permission.CREATE);
            _createExprInheritance = d.getExpressionInheritance(Permission.CREATE);
          }

          if (d.isEditEnabled()) {
            _editExpr = d.getExpression(Permission.UPDATE);
            _editExprInheritance = d.getExpressionInheritance(Permission.UPDATE);
          }

          if (d.isDeleteEnabled()) {
            _deleteExpr = d.getExpression(Permission.DELETE);
            _deleteExprInheritance = d.getExpressionInheritance(Permission.DELETE);
          }

          ((HyperlinkButton) getValue("rls")).setText(getRlsText());
        }
      }
    });

    dialog.setVisible(true);
  }

  /**
   * Example: a parent rls P, a local rls L and AND give the text of and(P, L) plus "*" because L
   * is set. A combined expression of null shows "All" with the entity plural, and N/A means the
   * role cannot read.
   */
  private Object getRlsText() {
    Object text = MetadataMessages.N_A;
    Boolean allowRead = null;

    if (_mode == FormMode.VIEW) {
      allowRead = _roleDefn.getBooleanPermission(getEntity(), Permission.READ, true);
    } else {
      allowRead = allowRead();
    }

    // The row value comes first and the parent is asked only if it is null, so an explicit No is
    // kept and not overridden.
    if (allowRead == null && _inheritsFrom != null) {
      allowRead = _inheritsFrom.getBooleanPermission(getEntity(), Permission.READ, true);
    }

    if (allowRead == null) {
      allowRead = false;
    }

    if (allowRead) {
      // First determine the inherited expression
      if (_roleDefn.getInheritsFrom() != null) {
        Expression inheritFromExpr = _roleDefn.getInheritsFrom().getRowLevelSecurity(_entityDefn,
            true);
        Expression expr = null;
        // With OVERRIDE the parent's expression is ignored even when the local one is null, which
        // then shows all objects.
        switch (_rlsInheritance) {
          case AND:
            expr = Expression.and(inheritFromExpr, _rls);
            break;
          case OR:
            expr = Expression.or(inheritFromExpr, _rls);
            break;
          case OVERRIDE:
            expr = _rls;
            break;
          default:
            throw new BaseRuntimeException();
        }
        if (expr == null) {
          text = MetadataMessages.ALL_OBJECTS.args(_entityDefn.getPlural());
        } else {
          text = expr.toString();
        }
      } else {
        // We inherit from no one, so the only expression is the local one
        if (_rls == null) {
          text = MetadataMessages.ALL_OBJECTS.args(_entityDefn.getPlural());
        } else {
          text = _rls.toString();
        }
      }

      // If the role inherits from someone and we have an override, display the asterisk
      if (_roleDefn.getInheritsFrom() != null
          && (_rls != null || _rlsInheritance == ExpressionInheritance.OVERRIDE)) {
        // The asterisk marks a local rls or an OVERRIDE, matching the "*" used for overridden
        // permissions in view mode.
        text = StringUtil.toString(text) + "*";
      }
    }

    return text;
  }

  /**
   * Read is the only permission whose change reshapes the row, so it is the only one wired here.
   */
  private void doReadChanged() {
    updateEditability();
  }

  /**
   * Resolves read as in getRlsText, then locks or unlocks controls. Inherited role definitions
   * lock each permission they do not define locally; other roles enable or clear create, update,
   * delete, actions and rls from the read value.
   */
  private void updateEditability() {
    Boolean canRead = allowRead();
    if (canRead == null && _inheritsFrom != null) {
      canRead = _inheritsFrom.getBooleanPermission(getEntity(), Permission.READ, true);
    }

    if (canRead == null) {
      canRead = false;
    }

    // Read forces enabling or disabling of the other three permissions
    if (_roleDefn.isInherited()) {
      // A null permission means the role does not define it locally, and it is treated like an
      // inherited one.
      RolePermissionDefinition read = _roleDefn.getPermission(getEntity(), Permission.READ, false);
      RolePermissionDefinition create =
          _roleDefn.getPermission(getEntity(), Permission.CREATE, false);
      RolePermissionDefinition update =
          _roleDefn.getPermission(getEntity(), Permission.UPDATE, false);
      RolePermissionDefinition delete =
          _roleDefn.getPermission(getEntity(), Permission.DELETE, false);

      boolean readEditable = true;
      boolean createEditable = true;
      boolean updateEditable = true;
      boolean deleteEditable = true;

      if (read == null || read.isInherited()) {
        Component c = (Component) getValue(Permission.READ.name());
        c.setEnabled(false);
        // The actions link stays as it was only when read is defined locally, or inherited, and
        // true.
        if (read == null || !read.isTrue()) {
          setActionsEnabled(false);
        }
        setRowLevelSecurityEnabled(false);
        readEditable = false;
      }

      if (create == null || create.isInherited()) {
        Component c = (Component) getValue(Permission.CREATE.name());
        c.setEnabled(false);
        createEditable = false;
      }

      if (update == null || update.isInherited()) {
        Component c = (Component) getValue(Permission.UPDATE.name());
        c.setEnabled(false);
        updateEditable = false;
      }

      if (delete == null || delete.isInherited()) {
        Component c = (Component) getValue(Permission.DELETE.name());
        c.setEnabled(false);
        deleteEditable = false;
      }

      if (!readEditable && !createEditable && !updateEditable && !deleteEditable) {
        setRowLevelSecurityEnabled(false);
      } else if (createEditable || updateEditable || deleteEditable) {
        // Only when read is a local true: each check box then turns the rls link on or off with
        // its own value, so the last one toggled decides; these casts assume check boxes in those
        // columns.
        if (read != null && read.isTrue()) {
          final CheckBox createCheckBox = (CheckBox) getValue(Permission.CREATE.name());
          createCheckBox.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
              setRowLevelSecurityEnabled(createCheckBox.getValue());
            }
          });

          final CheckBox updateCheckBox = (CheckBox) getValue(Permission.UPDATE.name());
          updateCheckBox.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
              setRowLevelSecurityEnabled(updateCheckBox.getValue());
            }
          });

          final CheckBox deleteCheckBox = (CheckBox) getValue(Permission.DELETE.name());
          deleteCheckBox.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
              setRowLevelSecurityEnabled(deleteCheckBox.getValue());
            }
          });
        }
      }
    } else {
      // Read false disables create, update and delete and clears their values through setEnabled,
      // so no write permission is left set without read.
      if (!canRead) {
        setEnabled(Permission.CREATE, false);
        setEnabled(Permission.UPDATE, false);
        setEnabled(Permission.DELETE, false);
        setActionsEnabled(false);
        setRowLevelSecurityEnabled(false);
      } else {
        setEnabled(Permission.CREATE, true);
        setEnabled(Permission.UPDATE, true);
        setEnabled(Permission.DELETE, true);
        setActionsEnabled(true);
        setRowLevelSecurityEnabled(true);
      }
    }
  }

  /**
   * An entity with no actions always keeps the link disabled, whatever is asked; the text is then
   * recomputed from the current read value.
   */
  private void setActionsEnabled(boolean enabled) {
    Component c = (Component) getValue("actions");

    // If we have no actions defined, then always disable the link
    List<ActionDefinition> actions = getEntity().getActions();
    if (actions.isEmpty()) {
      enabled = false;
    }

    c.setEnabled(enabled);
    ((HyperlinkButton) c).setText(getActionsText());
  }

  /**
   * The text is recomputed because read may have just changed.
   */
  private void setRowLevelSecurityEnabled(boolean enabled) {
    Component c = (Component) getValue("rls");
    c.setEnabled(enabled);
    ((HyperlinkButton) c).setText(getRlsText());
  }

  /**
   * Disabling also clears the value. A check box becomes false; a list box becomes No when the
   * parent grants the permission, else null, since inheriting already denies it.
   */
  private void setEnabled(Permission permission, boolean enabled) {
    Component c = (Component) getValue(permission.name());
    c.setEnabled(enabled);

    if (!enabled) {
      if (c instanceof CheckBox) {
        ((CheckBox) c).setValue(false);
      } else if (c instanceof ListBoxBase<?>) {
        Boolean disabledValue = false;
        // _inheritsFrom is non-null here because list boxes are only built for roles that have a
        // parent.
        Boolean parentValue = _inheritsFrom.getBooleanPermission(getEntity(), permission, true);
        if (parentValue == null || !parentValue.booleanValue()) {
          disabledValue = null;
        }

        ListBox<Boolean> lb = GenericsUtil.createParameterizedType(c);
        lb.setValue(disabledValue);
      }
    }
  }

  /**
   * True once the actions dialog has been opened; the three methods below need this because they
   * delegate to that dialog.
   */
  boolean actionsEdited() {
    return _actionsDialog != null;
  }

  Boolean isGranted(ActionDefinition actionDefn) {
    return _actionsDialog.isGranted(actionDefn);
  }

  Expression getExpression(ActionDefinition actionDefn) {
    return _actionsDialog.getExpression(actionDefn);
  }

  ExpressionInheritance getExpressionInheritance(ActionDefinition actionDefn) {
    return _actionsDialog.getExpressionInheritance(actionDefn);
  }
}
