/*
 * Lists users in a table with six columns, display name first and added with true, and one
 * attribute filter for each of the same six attributes. validateDelete blocks deleting the "admin"
 * user or the signed-in user with a ValidationException before the base checks run, which matches
 * the dialogs UserForm.deletePrompt shows.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.table.AttributeTableFilter;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;

import java.util.Arrays;
import java.util.List;

public class UserTable extends EntityTable
{
  public UserTable()
  {
    super(User.DEFINITION);
    addColumn(User.DISPLAY_NAME, true);
    addColumn(User.LAST_NAME);
    addColumn(User.FIRST_NAME);
    addColumn(User.USERNAME);
    addColumn(User.EMAIL_ADDRESS);
    addColumn(User.ACCOUNT_STATUS);
    
    // The filters mirror the column attributes in the same order, but they are listed separately,
    // so a new column needs its own entry here to be filterable.
    List<Attribute> attributesToFilterOn = 
        Arrays.asList(
            new Attribute[] 
                {
                  User.DISPLAY_NAME, 
                  User.LAST_NAME, 
                  User.FIRST_NAME, 
                  User.USERNAME, 
                  User.EMAIL_ADDRESS, 
                  User.ACCOUNT_STATUS
                });
    
    for (Attribute a : attributesToFilterOn)
    {
      addFilter(new AttributeTableFilter(a));
    }
  }
  
  @Override  
  protected void validateDelete(Entity entity) throws ValidationException
  {
    User user = (User)entity;
    // A null username skips the admin test, the current user is rejected next, and only other
    // users reach the base validation.
    if (user.getUsername() != null && user.getUsername().equals("admin"))
    {
      throw new ValidationException(UserMessages.SORRY_YOU_CANT_DELETE_THE_SYSTEM_ADMINISTRATOR);
    }
    else if (user.equals(User.currentUser()))
    {
      throw new ValidationException(UserMessages.SORRY_YOU_CANT_DELETE_YOURSELF);
    }
    else
    {
      super.validateDelete(entity);
    }
  }
}
