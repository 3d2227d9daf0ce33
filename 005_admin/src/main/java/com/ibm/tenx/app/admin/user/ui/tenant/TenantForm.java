/*
 * Edits a tenant's name and domain pattern, and lists its users in a one-to-many tab with
 * multitenancy switched off for that tab. setData locks the name field when the tenant is the
 * default one. deletePrompt shows a sorry dialog instead of deleting when the tenant is the
 * default tenant, the current tenant, or still has users. Only when none of these holds does it
 * hand over to the inherited prompt.
 */
package com.ibm.tenx.app.admin.user.ui.tenant;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.form.OneToManyTab;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.window.MessageDialog;

/** The form for tenants. */
public class TenantForm extends EntityForm
  {
  /** Creates the form. */
  public TenantForm()
    {
    super(Tenant.DEFINITION);

    addGroup(CoreMessages.GENERAL, 1);
    addField(Tenant.NAME);
    addField(Tenant.DOMAIN_PATTERN);

    OneToManyTab users = new OneToManyTab(Tenant.USERS);
    users.setApplyMultitenance(false);
    addTab(users);

    setPreferredWidth(900);
    }

  /**
   * @see com.ibm.tenx.app.ui.form.EntityForm#setData(com.ibm.tenx.ui.form.FormData)
   */
  public void setData(FormData data)
    {
    // The inherited call runs first so the form holds the tenant before the name field's
    // editability is adjusted.
    super.setData(data);

    Tenant tenant = (Tenant)data;

    if (tenant.isDefault())
      {
      getField(Tenant.NAME).setEditable(false);
      }
    }

  /**
   * @see com.ibm.tenx.app.ui.form.EntityForm.deletePrompt()
   */
  public void deletePrompt()
    {
    // Prevent deletion of the default tenant and the current tenant
    Tenant tenant = (Tenant)getData();
    if (tenant.isDefault())
      {
      new MessageDialog(UIMessages.SORRY, UserMessages.SORRY_YOU_CANT_DELETE_THE_DEFAULT_TENANT)
          .setVisible(true);
      }
    else if (tenant.equals(Tenant.currentTenant()))
      {
      new MessageDialog(UIMessages.SORRY, UserMessages.SORRY_YOU_CANT_DELETE_THE_CURRENT_TENANT)
          .setVisible(true);
      }
    // Prevent tenant from being deleted if it contains any users
    else
      {
      ObjectQuery<User> userQuery = User.select().where(User.TENANT.isEqualTo(tenant));
      userQuery.setApplyMultitenancy(false);
      // The count runs with multitenancy off so the query is not narrowed by the current tenant.
      // Any count of one or more blocks the delete, and a count of zero lets the inherited prompt
      // run.
      if (userQuery.executeCount() > 0)
        {
        new MessageDialog(UIMessages.SORRY, UserMessages.USERS_EXIST_FOR_THIS_TENANT).setVisible(true);
        }
      else
        {
        super.deletePrompt();
        }
      }
    }
  }
