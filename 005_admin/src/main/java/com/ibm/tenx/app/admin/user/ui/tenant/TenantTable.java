/*
 * Lists tenants by name and domain pattern, offers a filter on each, and guards deletions made
 * from the table. validateDelete applies the same three checks as the tenant form's delete prompt,
 * but reports each one by throwing a ValidationException rather than showing a dialog. The default
 * tenant, the current tenant and any tenant that still has users cannot be deleted.
 */
package com.ibm.tenx.app.admin.user.ui.tenant;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.table.AttributeTableFilter;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;

/** Table for tenants. */ 
public class TenantTable extends EntityTable
  {
  /** Creates the table. */
  public TenantTable()
    {
    super(Tenant.DEFINITION);

    addColumn(Tenant.NAME, true);
    addColumn(Tenant.DOMAIN_PATTERN);

    addFilter(new AttributeTableFilter(Tenant.NAME));
    addFilter(new AttributeTableFilter(Tenant.DOMAIN_PATTERN));
    }
  
  /**
   * @see com.ibm.tenx.app.ui.table.EntityTable#validateDelete(com.ibm.tenx.db.Entity)
   */
  protected void validateDelete(Entity entity) throws ValidationException
    {
    // Prevent deletion of the default tenant and the current tenant
    Tenant tenant = (Tenant)entity;
    if (tenant.isDefault())
      {
      throw new ValidationException(UserMessages.SORRY_YOU_CANT_DELETE_THE_DEFAULT_TENANT);
      }
    else if (tenant.equals(Tenant.currentTenant()))
      {
      throw new ValidationException(UserMessages.SORRY_YOU_CANT_DELETE_THE_CURRENT_TENANT);
      }
    // Prevent tenant from being deleted if it contains any users
    else
      {
      // Multitenancy is turned off on this count so the tenant's users are found whichever tenant
      // is current. The inherited validation runs only when the count is zero.
      ObjectQuery<User> userQuery = User.select().where(User.TENANT.isEqualTo(tenant));
      userQuery.setApplyMultitenancy(false);
      if (userQuery.executeCount() > 0)
        {
        throw new ValidationException(UserMessages.USERS_EXIST_FOR_THIS_TENANT);
        }
      else
        {
        super.validateDelete(entity);
        }
      }
    }
  }
