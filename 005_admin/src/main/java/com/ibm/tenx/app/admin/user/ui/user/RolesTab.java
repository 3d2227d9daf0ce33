package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.ui.RoleIdentifier;
import com.ibm.tenx.app.security.RoleUtil;
import com.ibm.tenx.app.ui.form.ManyToManyTab;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox tab for a user's roles; the choices are limited to the edited user's tenant and, for
 * non-administrators, to roles they hold themselves.
 */
public class RolesTab extends ManyToManyTab<Role> implements
    ManyToManyTab.ManyToManyValidator<Role> {

  protected RolesTab() {
    super(User.ROLES, ManyToManyTab.Style.CHECKBOXES);

    // We don't need multitenancy because the 'Choose from' database is constrained to
    // the tenant on the user we are editing.  See getChooseFromQuery()
    setApplyMultitenance(false);
    
    setCheckBoxColumns(1);

    setValidator(this);
  }

  @Override
  protected Component createContent() {
    // Non-administrators with no roles get a message instead of the tab, since they could grant
    // nothing.
    if (!Context.currentContext().getUser(true).refetch(false).isSystemAdministrator()) {
      List<Identifier> grantedRoles = Context.currentContext().getUser(true).getRoleIds();
      if (grantedRoles.isEmpty()) {
        // no roles at all and not system administrator - show a message
        return new ErrorMessage(UserMessages.SORRY_YOU_HAVENT_BEEN_GRANTED_ANY_ROLES);
      }
    }

    boolean readOnly = true;
    User user = (User)getForm().getData();
    // if they can create users and are not editing themselves then we can edit roles,
    // otherwise a read-only form is shown.
    if (User.DEFINITION.isCreateGranted()
        && !user.equals(Context.currentContext().getUser()))
    {
      readOnly = false;
    }
    setReadOnly(readOnly);

    // we might have new roles defined that we don't know about yet
    RoleUtil.synchronizeRoles(user.getTenant(), true);
    
    return super.createContent();
  }

  @Override
  public ObjectQuery<Role> getChooseFromQuery() {
    User user = (User)getForm().getData();
    
    ObjectQuery<Role> chooseFromQuery = super.getChooseFromQuery();
    
    // always constrain to the current tenant
    chooseFromQuery = chooseFromQuery.and(Role.TENANT.isEqualTo(user.getTenant()));

    if (!Context.currentContext().getUser().isSystemAdministrator()) {
      // further constrain to roles that this user has been granted
      List<Identifier> grantedRoleIdentifiers = Context.currentContext().getUser().getRoleIds();
      List<String> roleIdList = new ArrayList<String>();
      // The query is run here to map granted identifiers to role ids, which are then applied as an
      // ID filter.
      for (Role role : chooseFromQuery.execute()) {
        if (grantedRoleIdentifiers.contains(role.getIdentifier())) {
          roleIdList.add(role.getId());
        }
      }
      if (roleIdList.isEmpty()) {
        // An empty IN list is avoided; "-1" keeps the filter valid while matching no role, so
        // nothing is offered.
        roleIdList.add("-1");
      }
      chooseFromQuery = chooseFromQuery.and(Role.ID.isIn(roleIdList));
    }

    return chooseFromQuery;
  }

  @Override
  public void validateAdd(Role role) throws ValidationException {
    // all roles can be added so no need for extra checking
  }

  @Override
  public void validateRemove(Role role) throws ValidationException {
    if (role.getIdentifier().equals(RoleIdentifier.SYSTEM_ADMINISTRATOR)) {
      // the built-in admin user must keep this role
      User user = (User)getForm().getData();
      // Only the user named "admin" is protected; other users may lose the system administrator
      // role.
      if (user.getUsername() != null && user.getUsername().equals("admin")) {
        throw new ValidationException(UserMessages.SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_ROLE_FROM_THE_SYSTEM_ADMINISTRATOR);
      }
    }
  }

}
