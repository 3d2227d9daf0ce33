package com.ibm.tenx.app.security;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Role;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.RoleDefinition;

import java.util.ArrayList;
import java.util.List;

public class RoleUtil
{
	private static final Logger s_log = Logger.getLogger(RoleUtil.class);
	
	/**
	 * Ids of tenants already processed. The list only grows, and it is guarded by the class lock
	 * held by the static synchronized methods.
	 */
	private static	List<Object>	s_tenantIdsSynchronized = new ArrayList<Object>();
	
	private RoleUtil()
	{
		
	}
	
	/**
	 * Synchronizes roles. For this method to do anything, the "current tenant" and the
	 * "current user" must be set on {@link Context}.
	 */
	public static synchronized void synchronizeRoles()
	{
		synchronizeRoles(false);
	}
	
	/**
	 * Synchronizes roles. For this method to do anything, the "current tenant" and the
	 * "current user" must be set on {@link Context}.
	 */
	public static synchronized void synchronizeRoles(boolean force)
	{
		synchronizeRoles(Context.currentContext().getTenant(), force);
	}
	
	/**
	 * Synchronizes {@link Role} records with {@link RoleDefinition}s. For this method to do 
	 * anything, the "current tenant" and the "current user" must be set on {@link Context}.
	 * All roles defined in the repository are created for the {@link Tenant} record passed in,
	 * and thereby synchronized.
	 */
	public static synchronized void synchronizeRoles(Tenant tenant, boolean force)
	{
		Tenant currentTenant = Context.currentContext().getTenant();
		// These checks read the context, not the tenant argument. The tenant passed in is what
		// gets queried and assigned.
		if(currentTenant == null)
		{
			s_log.warn("Ignoring request to synchronize roles because the \"current tenant\" is not set.");
			return;
		}
		User currentUser = Context.currentContext().getUser();
		if(currentUser == null)
		{
			s_log.warn("Ignoring request to synchronize roles because the \"current user\" is not set.");
			return;
		}
		// Without force, each tenant id is processed at most once per class load.
		if(force || !s_tenantIdsSynchronized.contains(tenant.getId()))
		{
			// Synchronize Roles for the current tenant.
			EntityDefinition roleType = EntityDefinition.getRoleType();
			if(roleType == null)
			{
				throw new BaseRuntimeException("No entity found that implements " + Role.class.getName() + "!");
			}
			List<Identifier> existingRoleIds = new ArrayList<Identifier>();
			
			ObjectQuery<? extends Entity> query = roleType.select();
			// Multitenancy is turned off so that the explicit filter below selects the given
			// tenant rather than the context's.
			query.setApplyMultitenancy(false);
			
			Attribute tenantAttribute = roleType.getTenantAttribute();
			if (tenantAttribute != null)
			{
				query = query.and(tenantAttribute.isEqualTo(tenant));
			}
			
			for(Entity entity: query.execute())
			{
				Role existingRole = (Role)entity;
				existingRoleIds.add(existingRole.getIdentifier());
			}
			
			PersistenceSession ps = PersistenceSession.currentSession();
			int numCreated = 0;
			for(RoleDefinition roleDefn : MetadataManager.getInstance().getRoles())
			{
				// Only missing identifiers are created. Existing Role records are never renamed or
				// deleted here.
				if(!existingRoleIds.contains(roleDefn.getIdentifier()))
				{
					Role role = (Role) roleType.newInstance();
					if (tenantAttribute != null)
					{
						((Entity)role).setValue(tenantAttribute, tenant);
					}
					role.setIdentifier(roleDefn.getIdentifier());
					role.setName(roleDefn.getName());
					ps.saveOrUpdate((Entity) role);
					numCreated++;
				}
			}
			
			// Commits only when something was created. The tenant is recorded as synchronized
			// either way.
			if (numCreated > 0)
			{
				ps.commit();
			}

			s_tenantIdsSynchronized.add(tenant.getId());
		}
	}
}
