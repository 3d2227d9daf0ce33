/*
 * Builds the Actions tab of a role form: a checkbox list of every action in the role's repository,
 * pre-checked for those the role is granted, which on apply writes each action's grant back to the
 * role. The content form is created with Actions.NONE for the built-in administrator role and
 * Actions.EDIT for any other role.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.tab.Tab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
class ActionPermissionTab extends Tab
{
  /*package*/ ActionPermissionTab()
  {
    super(MetadataMessages.ACTIONS);
  }

  @Override
  protected Component createContent()
  {
    // The enclosing form's data must be a RoleDefinition; the cast throws ClassCastException
    // otherwise.
    RoleDefinition role = (RoleDefinition)getForm().getData();
    return new ActionPermissionContent(role);
  }

  private static final class ActionPermissionContent extends Form
  {
    private MultiSelectField<ActionDefinition> actions;

    private ActionPermissionContent(RoleDefinition role)
    {
      //built-in administrator role cannot be modified
      super(FormStyle.PLAIN, (role.getName().equals(
          RoleDefinition.ADMINISTRATOR_NAME.getId()))
          ? Actions.NONE
          : Actions.EDIT);

      addGroup(null, 1);
      actions = new MultiSelectField(null, false, MultiSelectField.EditorType.CHECKBOX);
      actions.setCheckBoxLayout(10, Grid.Orientation.DOWN_THEN_ACROSS);
      List<ActionDefinition> grantedActions = new ArrayList<>();
      for (ActionDefinition action : role.getRepository().getActions())
      {
        actions.addItem(action);
        // A null result counts as not granted, so only an explicit true pre-checks the box.
        Boolean allowed = role.isGranted(action, true);
        if (allowed != null && allowed)
        {
          grantedActions.add(action);
        }
      }
      actions.setValue(grantedActions);
      addField(actions);
      setData(role);
    }

    @Override
    public void applyChanges(FormData data) throws FormException,
        ValidationException
    {
      super.applyChanges(data);
      RoleDefinition role = (RoleDefinition)data;

      Collection<ActionDefinition> grantedActions = (Collection)actions.getValue();
      // Because this loops over the repository rather than over the checked values, every action
      // gets an explicit true or false, so an unchecked action is set to false instead of being
      // left untouched.
      for (ActionDefinition action : role.getRepository().getActions())
      {
        boolean granted = grantedActions.contains(action);
        role.setGranted(action, granted);
      }
    }
  }
}
