package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.ExpressionInheritance;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.Permission;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.RoleProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.List;

/**
 * Defines a role for controlling access to entities and other grantable
 * elements.
 * <p>
 * A role holds permissions and may inherit from another role. The
 * administrator role is granted everything.
 */
public class RoleDefinition extends MetadataElement {
	public static final Identifier ADMINISTRATOR_NAME = new Identifier("role.Administrator");

	public static final StringProperty NAME = new StringProperty(MetadataType.ROLE, "name", MetadataMessages.NAME,
			true);
	public static final RoleProperty INHERITS_FROM = new RoleProperty();
	public static final ListProperty<RolePermissionDefinition> PERMISSIONS = new ListProperty<>(MetadataType.ROLE,
			"permissions", MetadataMessages.PERMISSIONS, MetadataType.ROLE_PERMISSION);

	/** Whether this is the administrator role */
	private boolean _admin;

	public RoleDefinition(MetadataRepository repository) {
		super(MetadataType.ROLE, repository);
	}

	/**
	 * Gets the name of the role.
	 */
	public String getName() {
		return getValue(NAME);
	}

	/**
	 * Sets the name of the role.
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		setValue(NAME, name);
	}

	@Override
	public void setValue(MetadataProperty<?> property, Object value) {
		super.setValue(property, value);

		if (property == NAME) {
			// The admin flag is derived only from the name, so renaming a role to or from the
			// administrator name switches every permission check.
			_admin = ADMINISTRATOR_NAME.equals(getIdentifier());
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets the role that this role inherits from.
	 */
	public RoleDefinition getInheritsFrom() {
		return getValue(INHERITS_FROM);
	}

	/**
	 * Sets the role that this role inherits from.
	 * 
	 * @param inheritsFrom
	 *            The parent role, or null for none
	 */
	public void setInheritsFrom(RoleDefinition inheritsFrom) {
		setValue(INHERITS_FROM, inheritsFrom);
	}

	/**
	 * Gets the permissions that are applied to this role.
	 */
	public List<RolePermissionDefinition> getPermissions() {
		return getValue(PERMISSIONS);
	}

	public void addPermission(RolePermissionDefinition permission) {
		addElement(PERMISSIONS, permission);
	}

	public void removePermission(RolePermissionDefinition permission) {
		removeElement(PERMISSIONS, permission);
	}

	public boolean definesPermission(String id, RolePermissionDefinition.Permission permission) {
		// The administrator holds every permission without needing any stored entries.
		if (_admin) {
			return true;
		}

		// Only a direct entry of this role counts here, and inherited permissions are not
		// consulted.
		for (RolePermissionDefinition permissionDefn : getPermissions()) {
			if ((permissionDefn.getPermission() == permission) && permissionDefn.getId().equals(id)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void setDefaults() {
		super.setDefaults();
	}

	/**
	 * Sets the CRUD permissions for the entity.
	 * 
	 * @param entityDefn
	 *            The entity
	 * @param allowCreate
	 *            The create permission
	 * @param allowRead
	 *            The read permission
	 * @param allowUpdate
	 *            The update permission
	 * @param allowDelete
	 *            The delete permission
	 */
	public void setPermission(EntityDefinition entityDefn, Boolean allowCreate, Boolean allowRead, Boolean allowUpdate,
			Boolean allowDelete) {
		// No permission entries are ever stored for the administrator role, and every setter
		// returns early for it.
		if (_admin) {
			return;
		}

		setPermission(entityDefn, Permission.CREATE, allowCreate);
		setPermission(entityDefn, Permission.READ, allowRead);
		setPermission(entityDefn, Permission.UPDATE, allowUpdate);
		setPermission(entityDefn, Permission.DELETE, allowDelete);
	}

	public void setPermission(Grantable grantable, Boolean granted) {
		if (_admin) {
			return;
		}

		setPermission(grantable.getIdentifier(), Permission.GRANTED, granted);
	}

	/**
	 * Clears the row-level security of the role for the entity.
	 * <p>
	 * Row-level security is the expression applied to the read permission.
	 * 
	 * @param entityDefn
	 *            The entity
	 */
	public void clearRowLevelSecurity(EntityDefinition entityDefn) {
		clearExpression(entityDefn, Permission.READ);
	}

	public void clearExpression(Grantable grantable) {
		if (_admin) {
			return;
		}

		RolePermissionDefinition permDefn = getPermission(grantable, false);

		if (permDefn != null) {
			permDefn.clearExpression();
		}
	}

	public void clearExpression(EntityDefinition entityDefn, RolePermissionDefinition.Permission permission) {
		if (_admin) {
			return;
		}
		RolePermissionDefinition permDefn = getPermission(entityDefn, permission, false);

		if (permDefn != null) {
			permDefn.clearExpression();
		}
	}

	/**
	 * Sets the row-level security of the role for the entity.
	 * <p>
	 * Row-level security is the expression applied to the read permission.
	 * 
	 * @param entityDefn
	 *            The entity
	 * @param rls
	 *            The expression
	 * @param inheritance
	 *            Whether to combine the security with the inherited security
	 *            using 'and', or 'or', or override the inherited security
	 */
	public void setRowLevelSecurity(EntityDefinition entityDefn, Expression rls,
			RolePermissionDefinition.ExpressionInheritance inheritance) {
		setExpression(entityDefn, RolePermissionDefinition.Permission.READ, rls, inheritance);
	}

	public void setExpression(Grantable grantable, Expression expr,
			RolePermissionDefinition.ExpressionInheritance inheritance) {
		if (_admin) {
			return;
		}

		// A null inheritance is treated as AND, which matches the default in
		// RolePermissionDefinition.getInheritance().
		if (inheritance == null) {
			inheritance = ExpressionInheritance.AND;
		}

		// If no expression and not if trying to override parent permission
		if ((expr == null) && (inheritance != RolePermissionDefinition.ExpressionInheritance.OVERRIDE)) {
			clearExpression(grantable);
			return;
		}

		RolePermissionDefinition permDefn = getPermission(grantable, false);

		if (permDefn == null) {
			permDefn = (RolePermissionDefinition) MetadataType.ROLE_PERMISSION.newInstance(getRepository());
			permDefn.setId(grantable.getIdentifier().getId());
			// The grantable entry is always created with the GRANTED permission, whatever kind of
			// grantable is passed.
			permDefn.setPermission(Permission.GRANTED);
			addPermission(permDefn);
		}

		Element e = null;
		if (expr != null) {
			e = expr.toXML();
		}

		permDefn.setExpression(e);
		permDefn.setInheritance(inheritance);
	}

	public void setExpression(EntityDefinition entityDefn, RolePermissionDefinition.Permission permission,
			Expression expr, RolePermissionDefinition.ExpressionInheritance inheritance) {
		if (_admin) {
			return;
		}

		if (inheritance == null) {
			inheritance = ExpressionInheritance.AND;
		}

		// If no expression and not if trying to override parent permission
		if ((expr == null) && (inheritance != RolePermissionDefinition.ExpressionInheritance.OVERRIDE)) {
			clearExpression(entityDefn, permission);
			return;
		}

		RolePermissionDefinition permDefn = getPermission(entityDefn, permission, false);

		if (permDefn == null) {
			permDefn = (RolePermissionDefinition) MetadataType.ROLE_PERMISSION.newInstance(getRepository());
			permDefn.setPermission(permission);
			permDefn.setId(entityDefn.getIdentifier().getId());
			addPermission(permDefn);
		}

		Element e = null;
		if (expr != null) {
			e = expr.toXML();
		}

		permDefn.setExpression(e);
		permDefn.setInheritance(inheritance);
	}

	public Boolean getBooleanPermission(Grantable grantable, boolean resolveInheritance) {
		if (_admin) {
			return true;
		}
		return getBooleanPermission(grantable.getIdentifier(), Permission.GRANTED, resolveInheritance);
	}

	/**
	 * Gets whether the entity can be accessed for the specified permission.
	 * <p>
	 * Without inheritance resolution, a return value of null means that the
	 * role has no permission information for the entity.
	 * 
	 * @param entityDefn
	 *            The entity
	 * @param permission
	 *            The permission
	 * @param resolveInheritance
	 *            Whether to resolve the inherited security if no direct
	 *            security is present
	 */
	public Boolean getBooleanPermission(EntityDefinition entityDefn, Permission permission,
			boolean resolveInheritance) {
		if (_admin) {
			return true;
		}
		return getBooleanPermission(entityDefn.getIdentifier(), permission, resolveInheritance);
	}

	public Boolean getBooleanPermission(Identifier identifier, Permission permission, boolean resolveInheritance) {
		if (_admin) {
			return true;
		}

		String id = identifier.getId();
		Boolean roleValue = null;
		for (RolePermissionDefinition aPermission : getPermissions()) {
			if ((aPermission.getPermission() == permission) && aPermission.getId().equals(id)) {
				String value = aPermission.getValue();
				// A null or blank value counts as undefined, so inheritance can still apply, and
				// any text other than "true" counts as false.
				if ((value != null) && (value.trim().length() != 0)) {
					roleValue = value.equalsIgnoreCase("true");
				}
				// Only the first matching entry is read, even when duplicate entries exist.
				break;
			}
		}

		if ((roleValue == null) && resolveInheritance) {
			if (getInheritsFrom() != null) {
				// Walks up the inheritance chain, and each parent falls back to false, so the
				// result here is never null.
				roleValue = getInheritsFrom().getBooleanPermission(identifier, permission, true);
			}

			// If nothing in the chain defines the permission, it is denied by default.
			if (roleValue == null) {
				roleValue = false;
			}
		}

		return roleValue;
	}

	/**
	 * Gets the row-level security of the role for the entity, i.e. the
	 * expression of the read permission. A null return value means that there
	 * is no row-level security defined.
	 * 
	 * @param entityDefn
	 *            The entity
	 * @param resolveInheritance
	 *            Whether to resolve the inherited security if no direct
	 *            security is present
	 */
	public Expression getRowLevelSecurity(EntityDefinition entityDefn, boolean resolveInheritance) {
		return getExpression(entityDefn, Permission.READ, resolveInheritance);
	}

	public Expression getExpression(ActionDefinition actionDefn, boolean resolveInheritance) {
		if (_admin) {
			// For the administrator, null means that no row restriction applies.
			return null;
		}
		Expression expr = null;
		RolePermissionDefinition permDefn = getPermission(actionDefn, false);

		if ((permDefn != null) && (permDefn.getExpression() != null)) {
			expr = actionDefn.getEntityDefinition().parseExpression(permDefn.getExpression());

			// Example: a child with x and AND, under a parent with y, yields x and y, while
			// OVERRIDE yields x alone.
			if (resolveInheritance && (getInheritsFrom() != null)) {

				switch (permDefn.getInheritance()) {
				case AND:
					expr = Expression.and(expr, getInheritsFrom().getExpression(actionDefn, true));
					break;
				case OR:
					expr = Expression.or(expr, getInheritsFrom().getExpression(actionDefn, true));
					break;
				case OVERRIDE:
					break;
				default:
					throw new BaseRuntimeException();
				}
			}
		} else if (((permDefn == null) || (permDefn.getInheritance() != RolePermissionDefinition.ExpressionInheritance.OVERRIDE))
				&& resolveInheritance && (getInheritsFrom() != null)) {
			expr = getInheritsFrom().getExpression(actionDefn, true);
		}
		return expr;
	}

	/**
	 * Gets the value of the expression for the role.
	 * 
	 * @param entityDefn
	 *            The entity
	 * @param permission
	 *            The RolePermissionDefinition permission type
	 * @param resolveInheritance
	 *            Whether to resolve the inherited security if no direct
	 *            security is present
	 * @return a Expression if there is a defined expression for the specified
	 *         Permission
	 * @see #getRowLevelSecurity(EntityDefinition, boolean)
	 */
	public Expression getExpression(EntityDefinition entityDefn, Permission permission, boolean resolveInheritance) {
		if (_admin) {
			return null;
		}
		Expression expr = null;
		RolePermissionDefinition permDefn = getPermission(entityDefn, permission, false);

		if ((permDefn != null) && (permDefn.getExpression() != null)) {
			expr = entityDefn.parseExpression(permDefn.getExpression());

			if (resolveInheritance && (getInheritsFrom() != null)) {

				switch (permDefn.getInheritance()) {
				case AND:
					expr = Expression.and(expr, getInheritsFrom().getExpression(entityDefn, permission, true));
					break;
				case OR:
					expr = Expression.or(expr, getInheritsFrom().getExpression(entityDefn, permission, true));
					break;
				case OVERRIDE:
					break;
				default:
					throw new BaseRuntimeException();
				}
			}
		} else if (((permDefn == null) || (permDefn.getInheritance() != RolePermissionDefinition.ExpressionInheritance.OVERRIDE))
				&& resolveInheritance && (getInheritsFrom() != null)) {
			expr = getInheritsFrom().getExpression(entityDefn, permission, true);
		}
		return expr;
	}

	public RolePermissionDefinition getPermission(Grantable grantable, boolean resolveInheritance) {
		return getPermission(grantable.getIdentifier(), Permission.GRANTED, resolveInheritance);
	}

	public RolePermissionDefinition getPermission(EntityDefinition entityDefn, Permission permission,
			boolean resolveInheritance) {
		return getPermission(entityDefn.getIdentifier(), permission, resolveInheritance);
	}

	public RolePermissionDefinition getPermission(Identifier identifier, Permission permission,
			boolean resolveInheritance) {
		if (_admin) {
			// For the administrator, a new unattached entry with value "true" is built on each
			// call, and changes made to it are never kept.
			RolePermissionDefinition permDefn = (RolePermissionDefinition) MetadataType.ROLE_PERMISSION
					.newInstance(getRepository());
			permDefn.setId(identifier.getId());
			permDefn.setPermission(permission);
			permDefn.setValue("true");
			return permDefn;
		}

		String id = identifier.getId();
		for (RolePermissionDefinition aPermission : getPermissions()) {
			if ((aPermission.getPermission() == permission) && aPermission.getId().equals(id)) {
				return aPermission;
			}
		}

		if (resolveInheritance && (getInheritsFrom() != null)) {
			return getInheritsFrom().getPermission(identifier, permission, true);
		}
		return null;
	}

	private void setPermission(EntityDefinition entityDefn, Permission permission, Boolean value) {
		if (_admin) {
			return;
		}

		setPermission(entityDefn.getIdentifier(), permission, value);
	}

	private void setPermission(Identifier identifier, Permission permission, Boolean value) {
		if (_admin) {
			return;
		}

		// Unless overriding, a missing value, or a false value without a
		// parent role, removes the entry instead of storing it
		if (overrides() || ((value != null) && ((getInheritsFrom() != null) || value))) {
			// "" + value turns the Boolean into "true" or "false".
			setPermission(identifier, permission, "" + value);
		} else {
			removePermission(identifier, permission);
		}
	}

	private void setPermission(Identifier identifier, Permission permission, String value) {
		if (_admin) {
			return;
		}

		RolePermissionDefinition permissionDefn = getPermission(identifier, permission, false);

		if (permissionDefn != null) {
			permissionDefn.setValue(value);
		} else {
			permissionDefn = (RolePermissionDefinition) MetadataType.ROLE_PERMISSION.newInstance(getRepository());
			// A new entry starts with AND inheritance, as setDefaults() does.
			permissionDefn.setInheritance(ExpressionInheritance.AND);
			permissionDefn.setPermission(permission);
			permissionDefn.setId(identifier.getId());
			permissionDefn.setValue(value);

			addPermission(permissionDefn);
		}
	}

	private void removePermission(Identifier identifier, Permission permission) {
		if (_admin) {
			return;
		}

		RolePermissionDefinition permissionDefn = getPermission(identifier, permission, false);

		if (permissionDefn != null) {
			removePermission(permissionDefn);
		}
	}

	public Boolean isGranted(Grantable grantable, boolean resolveInheritance) {
		if (_admin) {
			return true;
		}

		return getBooleanPermission(grantable.getIdentifier(), Permission.GRANTED, resolveInheritance);
	}

	public void setGranted(Grantable grantable, Boolean granted) {
		if (_admin) {
			return;
		}

		setPermission(grantable.getIdentifier(), Permission.GRANTED, granted);
	}

	@Override
	protected void finalizeReferences() {
		// Called for its side effect of resolving the inherited role reference before the base
		// class finalizes.
		getInheritsFrom();

		super.finalizeReferences();
	}

	public Identifier getIdentifier() {
		// Example: a role named "Administrator" gives "role.Administrator", which matches
		// ADMINISTRATOR_NAME.
		return new Identifier(MetadataType.ROLE.name().toLowerCase() + "." + getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
