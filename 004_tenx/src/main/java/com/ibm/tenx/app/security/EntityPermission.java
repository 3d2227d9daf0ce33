/*
 * Holds one user's create, read, update and delete rights on a single entity type, together with
 * optional expressions that narrow them per row or per action. The two-argument constructor
 * computes everything once from the user's roles, and the getters only return stored values. The
 * no-argument constructor, and the shared ANYTHING_GOES instance, report every right as held with
 * no restricting expressions.
 */
package com.ibm.tenx.app.security;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.User;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityPermission implements Serializable
{
	public static final EntityPermission ANYTHING_GOES = new EntityPermission();
	
	private boolean _create;
	private boolean _read;
	private boolean _update;
	private boolean _delete;
	private Expression _rls;
	private Expression _updateExpr;
	private Expression _deleteExpr;
	/**
	 * An action with no entry here has no enablement expression; this covers both an action
	 * granted without restriction and one that no role grants.
	 */
	private Map<ActionDefinition, Expression> _enablementExpressionsByAction = new HashMap<ActionDefinition, Expression>();
	private boolean _anythingGoes;
	
	/**
	 * A null user gets no rights, and a system administrator gets all four rights with null
	 * expressions. Other users are evaluated against getRoles, taking the first role that grants
	 * each right.
	 */
	public EntityPermission(User user, EntityDefinition entityDefn)
	{
		if(user != null)
		{
			if(!user.isSystemAdministrator())
			{
				// Only the most-derived assigned roles are consulted, never the ancestors of other
				// assigned roles.
				List<RoleDefinition> roles = getRoles(user);
				
				for(RoleDefinition role : roles)
				{
					Boolean canCreate = role.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.CREATE, true);
					if(canCreate != null && canCreate)
					{
						_create = true;
						break;
					}
				}
		
				for(RoleDefinition role : roles)
				{
					// The row-level filters of granting roles are OR-ed together. A granting role
					// that has no filter resets the result to null, meaning unrestricted, and ends
					// the loop. For example, roles with filters a and b give a OR b, but adding a
					// third granting role with no filter gives null.
					Boolean canRead = role.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.READ, true);
					if(canRead != null && canRead)
					{
						_read = true;
						Expression expr = role.getRowLevelSecurity(entityDefn, true);
						if(expr == null)
						{
							_rls = null;
							break;
						}
						_rls = Expression.or(_rls, expr);
					}
				}
		
				for(RoleDefinition role : roles)
				{
					Boolean canUpdate = role.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.UPDATE, true);
					if(canUpdate != null && canUpdate)
					{
						_update = true;
						Expression expr = role.getExpression(entityDefn, RolePermissionDefinition.Permission.UPDATE, true);
						if(expr == null)
						{
							_updateExpr = null;
							break;
						}
						_updateExpr = Expression.or(_updateExpr, expr);
					}
				}
		
				for(RoleDefinition role : roles)
				{
					Boolean canDelete = role.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.DELETE, true);
					if(canDelete != null && canDelete)
					{
						_delete = true;
						Expression expr = role.getExpression(entityDefn, RolePermissionDefinition.Permission.DELETE, true);
						if(expr == null)
						{
							_deleteExpr = null;
							break;
						}
						_deleteExpr = Expression.or(_deleteExpr, expr);
					}
				}
				
				// For each action, the expressions of granting roles are OR-ed into the map. A
				// granting role with no expression removes the entry and stops, leaving the action
				// unrestricted.
				for(ActionDefinition actionDefn : entityDefn.getActions())
				{
					for(RoleDefinition role : roles)
					{
						Boolean granted = role.getBooleanPermission(actionDefn, true);
						if(granted != null && granted)
						{
							Expression expr = role.getExpression(actionDefn, true);
							if(expr == null)
							{
								_enablementExpressionsByAction.remove(actionDefn);
								break;
							}
							Expression enablementExpression = _enablementExpressionsByAction.get(actionDefn);
							enablementExpression = Expression.or(enablementExpression, expr);
							_enablementExpressionsByAction.put(actionDefn, enablementExpression);
						}
					}
				}
			}
			else
			{
				_create = true;
				_read = true;
				_update = true;
				_delete = true;
			}
		}
		// Create without update becomes update allowed with an update expression of
		// Expression.FALSE, so canUpdate is true while the per-entity check in isUpdatable is
		// governed by that expression.
		if(_create && !_update)
		{
			_update = true;
			_updateExpr = Expression.FALSE;
		}
	}
	
	public EntityPermission()
	{
		_anythingGoes = true;
	}
	
	/**
	 * The first pass collects every ancestor of every assigned role, and the second keeps only
	 * assigned roles that are not in that set. For example, with Manager and Employee assigned and
	 * Manager inheriting from Employee, only Manager is returned. Role identifiers that
	 * MetadataManager does not resolve are skipped.
	 */
	private List<RoleDefinition> getRoles(User user)
	{
		List<RoleDefinition> rolesUserIsMemberOfByWayOfInheritance = new ArrayList<RoleDefinition>();
		List<Identifier> roleIds = user.getRoleIds();
		if(roleIds != null)
		{
			for(Identifier roleId : roleIds)
			{
				RoleDefinition role = MetadataManager.getInstance().getRole(roleId);
				if(role != null)
				{
					role = role.getInheritsFrom();
					while(role != null)
					{
						if(!rolesUserIsMemberOfByWayOfInheritance.contains(role))
						{
							rolesUserIsMemberOfByWayOfInheritance.add(role);
						}
						role = role.getInheritsFrom();
					}
				}
			}
		}
		List<RoleDefinition> roles = new ArrayList<RoleDefinition>();
		if(roleIds != null)
		{
			for(Identifier roleId : roleIds)
			{
				RoleDefinition role = MetadataManager.getInstance().getRole(roleId);
				if(role != null && !rolesUserIsMemberOfByWayOfInheritance.contains(role))
				{
					roles.add(role);
				}
			}
		}
		return roles;
	}

	/**
	 * The four can* getters also return true for the no-argument form, whose individual flags are
	 * never set.
	 */
	public boolean canCreate()
	{
		return _create || _anythingGoes;
	}
	
	public boolean canRead()
	{
		return _read || _anythingGoes;
	}
	
	public boolean canUpdate()
	{
		return _update || _anythingGoes;
	}
	
	public boolean canDelete()
	{
		return _delete || _anythingGoes;
	}
	
	/**
	 * Returns the entity's row-level security model expression.
	 * 
	 * @return the entity's row-level security model expression
	 */
	public Expression getRowLevelSecurity()
	{
		return _rls;
	}
	
	/**
	 * Returns the entity's update expression. The updatable expression is
	 * evaluated on an entity, and only if it evaluates true will the entity be
	 * updatable.
	 * 
	 * @return the entity's update expression
	 */
	public Expression getUpdateExpression()
	{
		return _updateExpr;
	}
	
	/**
	 * Returns the entity's delete expression. The deletable expression is
	 * evaluated on an entity, and only if it evaluates true will the entity be
	 * deletable.
	 * 
	 * @return the entity's delete expression
	 */
	public Expression getDeleteExpression()
	{
		return _deleteExpr;
	}
	
	public Expression getEnablementExpression(ActionDefinition actionDefn)
	{
		return _enablementExpressionsByAction.get(actionDefn);
	}
}
