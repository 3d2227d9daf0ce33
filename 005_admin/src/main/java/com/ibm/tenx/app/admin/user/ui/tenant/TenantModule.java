/*
 * Registers the tenants module under the tenant definition's plural name and its module
 * identifier. Its content is the default table that the tenant definition creates.
 */
package com.ibm.tenx.app.admin.user.ui.tenant;

import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.ui.ModuleIdentifier;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

/** Container for the tenant module. */
public class TenantModule extends Module
  {
  /** Creates the module. */
  public TenantModule()
    {
    super(Tenant.DEFINITION.getPlural(), ModuleIdentifier.TENANTS);
    }

  protected Component createContent()
    {
    return Tenant.DEFINITION.createDefaultTable();
    }
  }
