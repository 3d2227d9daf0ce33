/*
 * Dialog for editing one role's filter expressions on one entity, with one tab per permission. The
 * read tab is always built; the create, update and delete tabs exist only when their flags are
 * set. Each SecurityTab wraps an ExpressionEditor, adds an inheritance panel when the parent role
 * grants that permission, and adds a header label for update and delete. On OK, doOkay pulls the
 * expression from every present tab so that parse errors show in an error dialog instead of
 * closing it. Callers then read results through getExpression and getExpressionInheritance.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.ui.expression.ExpressionEditor;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.Permission;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.EnumField;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class EntitySecurityDialog extends Dialog {
	/**
	 * These flags decide which optional tabs exist; when a flag is false the matching tab field
	 * stays null.
	 */
	private boolean _createEnabled;
	private boolean _editEnabled;
	private boolean _deleteEnabled;

	private SecurityTab _readTab;
	private SecurityTab _createTab;
	private SecurityTab _updateTab;
	private SecurityTab _deleteTab;
	
	public EntitySecurityDialog(EntityDefinition entityDefn, boolean createEnabled,
			boolean editEnabled, boolean deleteEnabled, String roleName, RoleDefinition inheritsFrom,
			Expression rls, ExpressionInheritance rlsInheritance, Expression createExpr,
			ExpressionInheritance createExprInheritance, Expression editExpr,
			ExpressionInheritance editExprInheritance, Expression deleteExpr,
			ExpressionInheritance deleteExprInheritance) {
		super(WorkbenchMessages.EDIT_SECURITY_FOR_ENTITY.args(entityDefn.getName()), 750, 475, true, Buttons.OK_CANCEL);

		_createEnabled = createEnabled;
		_editEnabled = editEnabled;
		_deleteEnabled = deleteEnabled;

		TabPanel tabs = new TabPanel();

		// The read tab is created unconditionally, so READ is the only permission that
		// getExpression and getExpressionInheritance can always serve.
		_readTab = new SecurityTab(WorkbenchMessages.WHICH_CAN_BE_VIEWED, Permission.READ,
				entityDefn, roleName, inheritsFrom, rls, rlsInheritance);
		tabs.add(_readTab);

		if (_createEnabled) {
			_createTab = new SecurityTab(WorkbenchMessages.WHICH_CAN_BE_CREATED, Permission.CREATE,
					entityDefn, roleName, inheritsFrom, createExpr, createExprInheritance);
			tabs.add(_createTab);
		}

		if (_editEnabled) {
			_updateTab = new SecurityTab(WorkbenchMessages.WHICH_CAN_BE_EDITED, Permission.UPDATE,
					entityDefn, roleName, inheritsFrom, editExpr, editExprInheritance);
			tabs.add(_updateTab);
		}

		if (_deleteEnabled) {
			_deleteTab = new SecurityTab(WorkbenchMessages.WHICH_CAN_BE_DELETED, Permission.DELETE,
					entityDefn, roleName, inheritsFrom, deleteExpr, deleteExprInheritance);
			tabs.add(_deleteTab);
		}

		setContent(tabs);
	}

	boolean isCreateEnabled() {
		return _createEnabled;
	}

	boolean isEditEnabled() {
		return _editEnabled;
	}

	boolean isDeleteEnabled() {
		return _deleteEnabled;
	}

	@Override
	protected void doOkay() {
		try {
			// Validate all expressions
			getExpression(Permission.READ);
			if (_deleteEnabled) {
				getExpression(Permission.DELETE);
			}
			if (_editEnabled) {
				getExpression(Permission.UPDATE);
			}
			if (_createEnabled) {
				getExpression(Permission.CREATE);
			}
			super.doOkay();
		} catch (BaseRuntimeException e) {
			new MessageDialog(UIMessages.ERROR, e.getMessage()).setVisible(true);
		}
	}

	/**
	 * Callers must check the matching isXxxEnabled first, because asking for a disabled permission
	 * dereferences a null tab field.
	 */
	Expression getExpression(Permission permission) {
		switch (permission) {
		case DELETE:
			return _deleteTab.getExpression();
		case READ:
			return _readTab.getExpression();
		case UPDATE:
			return _updateTab.getExpression();
		case CREATE:
			return _createTab.getExpression();
		default:
			// Any Permission other than the four handled constants raises BaseRuntimeException.
			throw new BaseRuntimeException();
		}
	}

	/**
	 * Same precondition as getExpression: only READ or an enabled permission has a tab to ask.
	 */
	ExpressionInheritance getExpressionInheritance(Permission permission) {
		switch (permission) {
		case DELETE:
			return _deleteTab.getExpressionInheritance();
		case READ:
			return _readTab.getExpressionInheritance();
		case UPDATE:
			return _updateTab.getExpressionInheritance();
		case CREATE:
			return _createTab.getExpressionInheritance();
		default:
			throw new BaseRuntimeException();
		}
	}

	/**
	 * One permission's tab. _content starts as the bare editor and is replaced by successively
	 * larger wrappers as the constructor adds the inheritance section and the header label.
	 */
	private static final class SecurityTab extends Tab {
		private Permission _permission;
		private EntityDefinition _entityDefn;
		private String _roleName;
		private RoleDefinition _inheritsFrom;
		private ExpressionEditor _editor;
		private Component _content;
		private EnumField<ExpressionInheritance> _inheritance;
		private VerticalPanel _inheritancePanel;

		private SecurityTab(Object title, Permission permission, EntityDefinition entityDefn,
				String roleName, RoleDefinition inheritsFrom, Expression expr, ExpressionInheritance exprInheritance) {
			super(title);

			_permission = permission;
			_entityDefn = entityDefn;
			_roleName = roleName;
			_inheritsFrom = inheritsFrom;
			// The role being edited is looked up by name from the default repository; it is only
			// used at the end to decide whether the editor stays enabled.
			RoleDefinition self = MetadataRepository.getDefault().getRole(_roleName);

			setStateful(true);

			// Construct the previewNullText based on the given permission
			Message previewNullText = MetadataMessages.ALL_OBJECTS.args(entityDefn.getPlural());
			// An empty READ filter means every object is visible, so the preview reads as all
			// plurals; for other permissions an empty filter only means no extra criteria.
			if (permission != Permission.READ) {
				previewNullText = WorkbenchMessages.NO_ADDITIONAL_CRITERIA;
			}

			// Start with the expression editor
			_editor = new ExpressionEditor(_entityDefn, expr, previewNullText);
			_content = _editor;

			// If we're inheriting from another role that has the supplied
			// permission, then we'll display information about the
			// inheritance strategy
			if (_inheritsFrom != null &&
			    _inheritsFrom.getBooleanPermission(entityDefn, permission, true)) {

				_inheritancePanel = new VerticalPanel(10);
				_inheritancePanel.setFullWidth();

				// Let user know the inherited filter details exist
				_inheritancePanel.add(new Label(WorkbenchMessages.THIS_ROLE_IS_INHERITED_DETAIL_MESSAGE
					.args(_inheritsFrom.getName(), entityDefn.getName())));

				// Get the filter details
				String inheritFromExprText = UIMessages.ALL_OBJECTS.args(entityDefn.getPlural()).translate();
				// A null parent expression means the parent has no filter, so the label keeps the
				// all-objects text.
				Expression inheritFromExpr = _inheritsFrom.getExpression(entityDefn, permission, true);
				if (inheritFromExpr != null) {
					inheritFromExprText = inheritFromExpr.toString();
				}

				// Display the filter details
				VerticalPanel col2 = new VerticalPanel();
				col2.setMarginLeft(20);

				Label l = new Label(inheritFromExprText, Style.FIELD_VIEWER);
				l.setFont(new Font(2));
				col2.add(l);

				// Add the copy button
				HyperlinkButton copyInheritFromExpression = new HyperlinkButton(WorkbenchMessages.COPY_THIS_CRITERIA.args(_inheritsFrom.getName()));
				copyInheritFromExpression.addActionListener(new ActionListener() {
					@Override
					public void onActionPerformed(ActionEvent e) {
						doCopyInheritFromExpression();
					}
				});
				col2.add(copyInheritFromExpression);

				_inheritancePanel.add(col2);

				_inheritancePanel.add(new Label(WorkbenchMessages.YOU_MAY_SPECIFY_ADDITIONAL_CRITERIA_MESSAGE));

				_inheritance = new EnumField<ExpressionInheritance>(
					WorkbenchMessages.INHERITANCE_STRATEGY, true, ExpressionInheritance.class);
				_inheritance.setDisplayPlaceholder(false);
				// This field only exists when the parent grants the permission; otherwise
				// getExpressionInheritance falls back to AND.
				_inheritance.setValue(exprInheritance);

				FieldPanel inheritanceStrategy = new FieldPanel(_inheritance, true);
				_inheritancePanel.add(inheritanceStrategy);
				inheritanceStrategy.setWidth(250);

				// Wrap everything into the final panel
				VerticalPanel wrapper = new VerticalPanel(10);
				wrapper.setFullWidth();

				// Add the label row with the show inheritance link
				HorizontalPanel inheritanceLabelRow = new HorizontalPanel(10);

				l = new Label(WorkbenchMessages.THIS_ROLE_IS_INHERITED_MESSAGE.args(_inheritsFrom.getName()));
				l.setContainsHTML(true);
				inheritanceLabelRow.add(l);

				// Add the show inheritance rules link (its text changes
				// based on the user's action)
				HyperlinkButton showRulesLink = new HyperlinkButton(WorkbenchMessages.SHOW_INHERITANCE_RULES);
				showRulesLink.addActionListener(new ActionListener() {
					@Override
					public void onActionPerformed(ActionEvent e) {
						toggleRules((HyperlinkButton)e.getSource());
					}
				});
				inheritanceLabelRow.add(showRulesLink);

				wrapper.add(inheritanceLabelRow);

				_inheritancePanel.setMarginLeft(20);
				// The detail panel starts hidden; the show-rules link toggles it and swaps its own
				// text.
				_inheritancePanel.setVisible(false);
				wrapper.add(_inheritancePanel);

				// Add the editor
				wrapper.add(_editor);

				_content = wrapper;
			}

			// If the current tab is delete or update, put a label on top of
			// it describing the operation
			switch (permission) {
			case DELETE:
			case UPDATE:
				// For update and delete, a sentence is placed above whatever content was built so
				// far, for example "members of role X may delete any order" for a DELETE tab on an
				// entity named Order.
				VerticalPanel wrapper = new VerticalPanel(10);
				wrapper.setFullWidth();

				// Determine label based on permission
				Message action = UIMessages.EDIT;
				if (permission == Permission.DELETE) {
					action = UIMessages.DELETE;
				}
				Label l = new Label(WorkbenchMessages.MEMBERS_OF_ROLE_X_MAY_Y_ANY_Z.args(
					_roleName, action.toLowerCase(), entityDefn.getName().toLowerCase()));
				wrapper.add(l);

				wrapper.add(_content);
				_content = wrapper;
				break;
			default:
				break;
			}

			// If this role is inherited and the requested permission is not
			// defined here or is itself inherited, the filter is disabled.
			if (self.isInherited()) {
				// The false argument asks only for a permission defined on this role. If there is
				// none, or it is itself inherited, the editor is disabled, because the value comes
				// from the parent.
				RolePermissionDefinition read = self.getPermission(_entityDefn, permission, false);
				if (read == null || read.isInherited()) {
					_editor.setEnabled(false);
				}
			}
		}

		private void toggleRules(HyperlinkButton showRulesLink) {
			// Visibility of the panel is the only state here; the link text is set to match the
			// opposite action.
			if (_inheritancePanel.isVisible()) {
				showRulesLink.setText(WorkbenchMessages.SHOW_INHERITANCE_RULES);
				_inheritancePanel.setVisible(false);
			} else {
				showRulesLink.setText(WorkbenchMessages.HIDE_INHERITANCE_RULES);
				_inheritancePanel.setVisible(true);
			}
		}

		@Override
		protected Component createContent() {
			return _content;
		}

		private void doCopyInheritFromExpression() {
			// Overwrites the editor with the parent's current expression, which may be null when
			// the parent has no filter.
			Expression expr = _inheritsFrom.getExpression(_entityDefn, _permission, true);
			_editor.setExpression(expr);
		}

		private Expression getExpression() {
			// A ValidationException is rethrown unchecked so that doOkay's BaseRuntimeException
			// handler can show it.
			try {
				return _editor.getExpression();
			} catch (ValidationException e) {
				throw new BaseRuntimeException(e);
			}
		}

		private ExpressionInheritance getExpressionInheritance() {
			// A null field means the parent does not grant this permission, and AND is reported as
			// the strategy.
			if (_inheritance == null) {
				return ExpressionInheritance.AND;
			} else {
				return _inheritance.getValue();
			}
		}
	}
}
