/*
 * Decides per user whether an artifact or entity type is accessible. init or reset stores the user
 * and clears every cached result, and ensureInitialized rebuilds them lazily on first use: it
 * refetches the user, walks each assigned role's inheritance chain to collect granted identifiers,
 * and records whether any role in those chains is the administrator role. isGranted checks the
 * administrator and system-administrator flags first, then delegates entity types to
 * getPermission, which caches one EntityPermission per definition.
 */
package com.ibm.tenx.app.security;

import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Determines whether users have access to data and function. Determinations of
 * access are based on permissions and row-level security model expressions on
 * role definitions.
 * @see RoleDefinition
 */
public class DefaultApplicationSecurityManager implements ApplicationSecurityManager
{
	/**
	 * Per-thread slot written only through setCurrentSecurityManager and clear.
	 */
	private static final ThreadLocal<DefaultApplicationSecurityManager> s_managers = new ThreadLocal<DefaultApplicationSecurityManager>();

	private User _user;
	/**
	 * Boxed so that null marks "not computed since the last init"; ensureInitialized sets both
	 * this flag and _sysAdmin to false before filling them in.
	 */
	private Boolean _adminRole;
	private Boolean _sysAdmin;
	private Map<EntityDefinition, EntityPermission> _permissionsByEntity;
	private List<String> _grantedIdentifiers;
	private boolean _anythingGoes;

	/**
	 * Nulls _permissionsByEntity, which ensureInitialized uses as its marker, so the next query
	 * recomputes everything for this user.
	 */
	@Override
	public synchronized void init(User user)
	{
		_user = user;
		_sysAdmin = null;
		_adminRole = null;
		_permissionsByEntity = null;
		_grantedIdentifiers = null;
	}
	
	@Override
	public synchronized void reset()
	{
		init(_user);
	}
	
	/**
	 * Synchronized with init so a concurrent reset cannot interleave with a half-built cache.
	 */
	private synchronized void ensureInitialized()
	{
		if(_permissionsByEntity != null)
		{
			return;
		}
		_sysAdmin = false;
		_adminRole = false;
		_permissionsByEntity = new HashMap<EntityDefinition, EntityPermission>();
		_grantedIdentifiers = new ArrayList<String>();
		if(_user != null)
		{
			_user = _user.refetch(false);
			if(_user == null)
			{
				throw new BaseRuntimeException("User.refetch(false) returned null!");
			}
			_sysAdmin = _user.isSystemAdministrator();
			if(_user instanceof Entity)
			{
				// The user is refetched a second time with true only when it is an Entity, after
				// the system-administrator flag has already been read.
				_user = (User) ((Entity) _user).refetch(true);
			}
			
			List<Identifier> roleIds = _user.getRoleIds();
			if(roleIds != null)
			{
				for(Identifier roleId : roleIds)
				{
					RoleDefinition role = MetadataManager.getInstance().getRole(roleId);
					if(role != null)
					{
						// Inserting at index 0 orders each chain root-first, so a derived role is
						// applied after the roles it inherits from. For example, if a base role
						// grants "X" and the derived role sets "X" to false, the removal runs last
						// and "X" is dropped for that chain.
						List<RoleDefinition> roleHierarchy = new ArrayList<RoleDefinition>();
						while(role != null)
						{
							roleHierarchy.add(0, role);
							role = role.getInheritsFrom();
						}
						List<String> grantedIdentifiers = new ArrayList<String>();
						for(RoleDefinition aRole : roleHierarchy)
						{
							// Once any role in any chain matches the administrator identifier, the
							// flag stays true.
							if(!_adminRole)
							{
								_adminRole = aRole.getIdentifier().equals(RoleDefinition.ADMINISTRATOR_NAME);
							}
							for(RolePermissionDefinition permissionDefn : aRole.getPermissions())
							{
								if(permissionDefn.getPermission() == RolePermissionDefinition.Permission.GRANTED)
								{
									if(permissionDefn.isTrue())
									{
										grantedIdentifiers.add(permissionDefn.getId());
									}
									else
									{
										grantedIdentifiers.remove(permissionDefn.getId());
									}
								}
							}
						}
						// Chains are merged as a union without duplicates, so an identifier
						// granted by any one assigned role is granted overall.
						for(String id : grantedIdentifiers)
						{
							if(!_grantedIdentifiers.contains(id))
							{
								_grantedIdentifiers.add(id);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds and caches an EntityPermission for the definition on first request; later calls
	 * return the same object until init or reset clears the map.
	 */
	public EntityPermission getPermission(EntityDefinition entityDefn)
	{
		ensureInitialized();
		
		EntityPermission permission = _permissionsByEntity.get(entityDefn);
		if(permission == null)
		{
			if(_anythingGoes)
			{
				permission = new EntityPermission();
			}
			else
			{
				permission = new EntityPermission(_user, entityDefn);
			}
			_permissionsByEntity.put(entityDefn, permission);
		}
		return permission;
	}

	/**
	 * Associates a security manager with the current thread.
	 * 
	 * @param secMgr
	 */
	public static void setCurrentSecurityManager(DefaultApplicationSecurityManager secMgr)
	{
		// A second manager cannot be attached until clear has emptied this thread's slot.
		if(s_managers.get() != null)
		{
			throw new BaseRuntimeException("Security manager already set for " + Thread.currentThread() + "!");
		}
		s_managers.set(secMgr);
	}

	/**
	 * Removes a security manager from the current thread.
	 */
	public static void clear()
	{
		s_managers.set(null);
	}

	/**
	 * @see ApplicationSecurityManager#isGranted(Grantable)
	 */
	@Override
	public boolean isGranted(Grantable grantable)
	{
		if(_anythingGoes)
		{
			return true;
		}
		ensureInitialized();
		Identifier id = grantable.getIdentifier();
		// Artifacts without an identifier are always granted.
		if(id == null)
		{
			// All not-secured artifacts do not have an identifier.
			return true;
		}
		if (_adminRole || _sysAdmin)
		{
			return true;
		}
		// Entity types are governed by read permission instead of by the granted-identifier list.
		if (grantable instanceof EntityDefinition)
		{
			return getPermission((EntityDefinition) grantable).canRead();
		}
		return _grantedIdentifiers.contains(id.getId());
	}
}
