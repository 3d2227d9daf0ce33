/*
 * Edits a role: its name sits in a single-column general group, and its users are managed in a
 * many-to-many tab shown as two tables. The form is built with no form actions. The tab registers
 * itself as its own validator. It accepts every addition but refuses to remove the user named
 * admin from a role that reports itself as the system administrator role.
 */
package com.ibm.tenx.app.admin.user.ui.role;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.form.ManyToManyTab;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.ui.form.Form;

/** Form for roles. */
public class RoleForm extends EntityForm
  {
  /** Creates the form. */
  public RoleForm()
    {
    super(Role.DEFINITION, Form.Actions.NONE);

    addGroup(CoreMessages.GENERAL, 1);
    addField(Role.NAME);

    addTab(new UsersTab());
    }

  private static final class UsersTab extends ManyToManyTab<User>
                                      implements ManyToManyTab.ManyToManyValidator<User>
    {
    private UsersTab()
      {
      super(Role.USERS, Style.TWO_TABLES);

      setValidator(this);
      }

    /**
     * @see com.ibm.tenx.app.ui.form.ManyToManyTab.ManyToManyValidator#validateAdd(java.lang.Object)
     */
    public void validateAdd(User selectedEntity) throws ValidationException
      {
      // nothing to do
      }

    /**
     * @see com.ibm.tenx.app.ui.form.ManyToManyTab.ManyToManyValidator#validateRemove(java.lang.Object)
     */
    public void validateRemove(User selectedEntity) throws ValidationException
      {
      // The null check comes first so users without a username are skipped. Only an exact,
      // case-sensitive match on the string admin goes on to the role check.
      if (selectedEntity.getUsername() != null && selectedEntity.getUsername().equals("admin"))
        {
        // The role comes from the enclosing form's data, so this check relies on the form already
        // holding the Role being edited.
        Role role = (Role)getForm().getData();

        if (role.isSystemAdministratorRole())
          {
          throw new ValidationException(
                                        UserMessages.SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_FROM_THE_SYSTEM_ADMINISTRATOR_ROLE);
          }
        }
      }
    }
  }
