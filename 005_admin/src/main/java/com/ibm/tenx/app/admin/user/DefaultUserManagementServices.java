/*
 * Supplies user-management services: a UserManager built from the given mail settings, the
 * system-wide administrator user, and a tenant's System Administrator role. On the first call the
 * administrator is looked up by username "admin" in the default tenant, or created if absent, then
 * given the System Administrator role if it lacks it. Its id is then cached in a static field, and
 * later calls load the user by that id. During the lookup the context's tenant and user are
 * switched and then restored in a finally block.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus;
import com.ibm.tenx.app.admin.user.ui.RoleIdentifier;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.app.security.RoleUtil;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;

import java.util.List;

public class DefaultUserManagementServices extends UserManagementServices
{
    /**
     * Shared by all instances; stays null until the first lookup reaches the point where the id is
     * stored, and no shown code resets it.
     */
    private static Long s_systemAdministratorId;
    
    @Override
    public UserManager getUserManager(Object title, String from, String replyTo, String appURL)
    {
        return new UserManager(title, from, replyTo, appURL);
    }
    
    /**
     * Gets the super user for the whole system
     * @return the super user
     */
    @Override
    public User getSystemAdministrator()
    {
        User sys = null;
        if (s_systemAdministratorId == null)
        {
            // The caller's tenant and user are captured here so the finally block can put them
            // back whatever happens.
            Tenant currentTenant = (Tenant) Context.currentContext().getTenant();
            User currentUser = User.currentUser();
            
            // The administrator belongs to the default tenant, so the query runs with that tenant
            // set in the context.
            Context.currentContext().setTenant(Tenant.getDefault());
            try
            {
                List<User> sysAdmins = User.select().where(User.USERNAME.isEqualTo("admin")).execute();
                
                if (sysAdmins.isEmpty())
                {
                    // No "admin" user exists yet, so one is created and committed with the
                    // clear-text password "admin" hashed through PasswordManager.
                    sys = (User) User.DEFINITION.newInstance();
                    sys.setAccountStatus(AccountStatus.ACTIVE);
                    sys.setDisplayName("System Administrator");
                    sys.setFirstName("System");
                    sys.setHashedPassword(PasswordManager.getInstance().getHashedPassword("admin"));
                    sys.setLastName("Administrator");
                    sys.setTenant(Tenant.getDefault());
                    sys.setUsername("admin");

                    sys.commit();
                }
                else if (sysAdmins.size() > 1)
                {
                    throw new BaseRuntimeException("Found more than one user with the same username: admin");
                }
                else
                {
                    sys = sysAdmins.get(0);
                }
                // The id is cached before the role check, so if adding the role fails, later calls
                // still return this user through the cached id and do not retry the role
                // assignment.
                s_systemAdministratorId = sys.getId();
                // The administrator becomes the context user while its roles are read and the role
                // commit runs; the finally block restores the original user.
                Context.currentContext().setUser(sys);
                boolean isMemberOfSystemAdministrator = false;
                for (Role role : sys.getRoles())
                {
                    if (role.getIdentifier().equals(RoleIdentifier.SYSTEM_ADMINISTRATOR))
                    {
                        isMemberOfSystemAdministrator = true;
                        break;
                    }
                }
                // if the system administrator is not a member of the "system administrator role", let's give it to him
                if (!isMemberOfSystemAdministrator)
                {
                    sys.addToRoles(Role.getSystemAdministratorRole(sys.getTenant()));
                    sys.commit();
                }
            }
            finally
            {
                Context.currentContext().setUser(currentUser);
                Context.currentContext().setTenant(currentTenant);
            }
        }
        else
        {
            try
            {
                // A cached id whose record no longer exists surfaces as an unchecked
                // BaseRuntimeException.
                sys = User.findByKey(s_systemAdministratorId);
            }
            catch (NoSuchObjectException e)
            {
                throw new BaseRuntimeException(e);
            }
        }
        return sys;
    }
    
    @Override
    public Role getSystemAdministratorRole(Tenant tenant)
    {
        // A null tenant falls back to the context tenant; if that is also null, the query below
        // has no tenant filter.
        if (tenant == null)
        {
            tenant = (Tenant) Context.currentContext().getTenant();
        }
        // Role synchronization runs before the query, so the lookup sees roles as they stand
        // afterwards.
        RoleUtil.synchronizeRoles(tenant, true);
        ObjectQuery<Role> query = Role.select();
        // Multitenancy filtering is turned off so only the explicit tenant condition restricts the
        // result; without a tenant, roles from all tenants are candidates.
        query.setApplyMultitenancy(false);
        
        if (tenant != null)
        {
            query = query.and(Role.TENANT.isEqualTo(tenant));
        }
        // The id prefix only narrows the candidates; the loop below keeps only roles whose
        // identifier equals SYSTEM_ADMINISTRATOR exactly.
        List<Role> roles = query.where(Role.ID.startsWith(RoleIdentifier.SYSTEM_ADMINISTRATOR.getId())).execute();
        Role sysAdmin = null;
        for (Role role : roles)
        {
            if (role.getIdentifier().equals(RoleIdentifier.SYSTEM_ADMINISTRATOR))
            {
                if (sysAdmin == null)
                {
                    sysAdmin = role;
                }
                else
                {
                    // Exactly one matching role is required; a second match is treated as an error
                    // rather than picking one.
                    throw new BaseRuntimeException("Found more than one System Administrator role!");
                }
            }
        }
        if (sysAdmin == null)
        {
            throw new BaseRuntimeException("System Administrator role not found!");
        }
        return sysAdmin;
    }
}
