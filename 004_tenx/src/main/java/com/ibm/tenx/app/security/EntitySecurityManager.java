/*
 * Static entry points that check the current Context's security manager against a single entity.
 * They combine the type-level rights from EntityPermission with its row-level, update or delete
 * expression evaluated on the given entity.
 */
package com.ibm.tenx.app.security;

import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;

public class EntitySecurityManager
{
	private EntitySecurityManager()
	{
	}

	/**
	 * Any manager other than DefaultApplicationSecurityManager, including none at all, yields
	 * ANYTHING_GOES and therefore full access.
	 */
	public static EntityPermission getPermission(EntityDefinition entityDefn)
	{
		ApplicationSecurityManager secMgr = Context.currentContext().getSecurityManager();
		if(secMgr instanceof DefaultApplicationSecurityManager)
		{
			return ((DefaultApplicationSecurityManager) secMgr).getPermission(entityDefn);
		}
		return EntityPermission.ANYTHING_GOES;
	}
	
	public static boolean isGranted(Grantable grantable)
	{
		ApplicationSecurityManager secMgr = Context.currentContext().getSecurityManager();
		// Without a security manager on the context, everything is granted.
		if(secMgr != null)
		{
			return secMgr.isGranted(grantable);
		}
		return true;
	}

	public static boolean isReadable(Entity entity)
	{
		EntityPermission permission = getPermission(entity.getDefinition());
		if(permission.canRead())
		{
			Expression rls = permission.getRowLevelSecurity();
			// A null row-level expression means every row the type permits is readable. The update
			// and delete checks below follow the same pattern.
			if(rls == null || rls.evaluate(entity))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isUpdatable(Entity entity)
	{
		EntityPermission permission = getPermission(entity.getDefinition());
		if(permission.canUpdate())
		{
			Expression updateExpr = permission.getUpdateExpression();
			if(updateExpr == null || updateExpr.evaluate(entity))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isDeletable(Entity entity)
	{
		EntityPermission permission = getPermission(entity.getDefinition());
		if(permission.canDelete())
		{
			Expression deleteExpr = permission.getDeleteExpression();
			if(deleteExpr == null || deleteExpr.evaluate(entity))
			{
				return true;
			}
		}
		return false;
	}
}
