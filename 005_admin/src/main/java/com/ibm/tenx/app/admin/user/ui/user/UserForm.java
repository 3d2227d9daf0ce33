/*
 * Builds the edit form for user records, with a general group of name, account, locale, time zone,
 * currency, text direction and contrast fields plus a roles tab, and it guards the reserved
 * "admin" username when editing, validating and deleting. setData decides for each record whether
 * the name fields feed onValueChanged: only unsaved users get the listener, which fills the
 * display name from first and last name until the display name field itself changes. save applies
 * the saved text direction settings, and the high contrast setting for the signed-in user, to the
 * current page.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.TimeZones;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.window.MessageDialog;

import java.util.Locale;

public class UserForm extends EntityForm implements ValueListener
{
  /**
   * Set once the display name field raises a value event, after which first and last name changes
   * stop overwriting it; setData does not clear it.
   */
  private boolean _displayNameAlreadySet = false;
  
  public UserForm()
  {
    super(User.DEFINITION);
    setPreferredWidth(900);    
    addGeneralGroup();
    addRolesTab();
  }
    
  @Override  
  protected boolean shouldAddAction(ActionDefinition actionDefn)
  {
    // ChangePasswordAction is offered whatever the base class would decide.
    if (actionDefn.getClassName().equals(ChangePasswordAction.class.getName()))
    {
      return true;
    }
    return super.shouldAddAction(actionDefn);
  }
  
  
  protected void addGeneralGroup()
  {
    addGroup(CoreMessages.GENERAL);
    addField(User.LAST_NAME);
    addField(User.ACCOUNT_STATUS);
    addField(User.FIRST_NAME);
    addField(User.DISPLAY_NAME);   
    addField(User.USERNAME);
    addField(User.EMAIL_ADDRESS);
    addLocale();
    addTimeZone();
    addCurrency();
    addTextDirection();
    addHighContrast();
  }
  
  protected void addRolesTab()
  {
    addTab(new RolesTab());
  }
  
  protected void addCurrency()
  {
    
    Locale currentUsersLocale = Context.currentContext().getLocale();
    StringField currency = new StringField(UIMessages.CURRENCY, false, 30, StringField.EditorType.LIST_BOX);
    currency.setInvalidItemMode(InvalidItemMode.ADD);
    // Item values are currency codes, which are stored in CURRENCY_CODE, while labels use the
    // viewing user's locale rather than the edited user's.
    for (Currency aCurrency : Context.currentContext().getCurrencies())
    {
      currency.addItem(aCurrency.getCurrencyCode(), aCurrency.getDisplayName(currentUsersLocale));
    }
    addField(User.CURRENCY_CODE, (Field)currency);
  }
  
  protected void addLocale()
  {
    StringField locale = new StringField(UIMessages.LOCALE, false, 30, StringField.EditorType.LIST_BOX);
    locale.setInvalidItemMode(InvalidItemMode.ADD);
    Locale currentUsersLocale = Context.currentContext().getLocale();
    for (Locale aLocale : Context.currentContext().getLocales())
    {
      // Locale.toString gives codes such as "en_US", which become the stored LOCALE_CODE, and the
      // label is the locale's name in the viewer's language.
      locale.addItem(aLocale.toString(), aLocale.getDisplayName(currentUsersLocale));
    }
    addField(User.LOCALE_CODE, (Field)locale);
  }
  
  protected void addTimeZone()
  {
    StringField timeZone = new StringField(UIMessages.TIME_ZONE, false, 100, StringField.EditorType.LIST_BOX);
    timeZone.setInvalidItemMode(InvalidItemMode.ADD);
    Locale currentUsersLocale = Context.currentContext().getLocale();
    for (TimeZone aTimeZone : TimeZones.getTimeZones())
    {
      String name = aTimeZone.getDisplayName(currentUsersLocale);
      // The label is the localized zone name followed by the ID in parentheses, for example "...
      // (Europe/Paris)", but only the ID is stored.
      name += " (" + aTimeZone.getID() + ")";
      timeZone.addItem(aTimeZone.getID(), name);
    }

    addField(User.TIME_ZONE_ID, (Field)timeZone);
  }
  
  protected void addTextDirection()
  {
    addField(User.PAGE_TEXT_DIRECTION);
    addField(User.DEFAULT_TEXT_DIRECTION);
  }
  
  protected void addHighContrast()
  {
    addField(User.HIGH_CONTRAST);
  }
  
  @Override
  public void setData(FormData data)
  {
    super.setData(data);
    User user = (User)data;
    // For saved users the listeners are removed so that name edits leave the stored display name
    // alone, and "admin" cannot be renamed; new users get the listeners so the display name is
    // derived as they type.
    if (user.isSaved())
    {
      if (user.getUsername() != null && user.getUsername().equals("admin"))
      {
        getField(User.USERNAME).setEditable(false);
      }
      
      getField(User.FIRST_NAME).removeValueListener(this);
      getField(User.LAST_NAME).removeValueListener(this);
      getField(User.DISPLAY_NAME).removeValueListener(this);
    }
    else
    {
      getField(User.FIRST_NAME).addValueListener(this);
      getField(User.LAST_NAME).addValueListener(this);
      getField(User.DISPLAY_NAME).addValueListener(this);
    }
  }
  
  public void validate(FormData data) throws ValidationException 
  {
    super.validate(data);
    User user = (User)data;
    
    String username = getString(User.USERNAME);
    if (username != null && username.equals("admin"))
    {
      // "admin" passes only for a saved record whose id equals the system administrator's id, so a
      // new user or any other user renamed to "admin" is rejected.
      if (!user.isSaved() || (!User.getSystemAdministrator().getId().equals(user.getId())))
      {
        throw new ValidationException(UserMessages.ADMIN_IS_A_RESERVED_USERNAME);
      }
    }
  }
  
  public void save() throws BaseException, ValidationException
  {
    super.save();
    User user = (User)getData();
    // Both directions are read from the user after super.save has succeeded.
    Page.currentPage().setTextDirection(User.toTextDirection(user.getPageTextDirectionEnum()));
    Page.currentPage().setDefaultTextDirection(User.toTextDirection(user.getDefaultTextDirectionEnum()));
    // High contrast is applied only when the saved record is the signed-in user's, and a null
    // isHighContrast counts as off, which removes the style sheet.
    if (user.equals(Context.currentContext().getUser()))
    {
      if (user.isHighContrast() != null && user.isHighContrast())
      {
        Page.currentPage().addStyleSheet(StyleSheet.highContrast()); 
      }
      else
      {
        Page.currentPage().removeStyleSheet(StyleSheet.highContrast());
      }
    }
  }
  
  public void deletePrompt()
  {
    User user = (User)getData();
    // The admin account and the signed-in user are refused with a dialog before the base delete
    // prompt can run, the same cases UserTable.validateDelete rejects.
    if (user.getUsername() != null && user.getUsername().equals("admin"))
    {
      new MessageDialog(UIMessages.SORRY, UserMessages.SORRY_YOU_CANT_DELETE_THE_SYSTEM_ADMINISTRATOR).setVisible(true);
    }
    else if (user.equals(User.currentUser()))
    {
      new MessageDialog(UIMessages.SORRY, UserMessages.SORRY_YOU_CANT_DELETE_YOURSELF).setVisible(true);
    }
    else
    {
      super.deletePrompt();
    }
  }
  
  public void onValueChanged(ValueEvent e)
  {
    // Derive the display name from first and last name until it is edited directly
    if (e.getSource() == getField(User.DISPLAY_NAME))
    {
      _displayNameAlreadySet = true;
    }
    else if (!_displayNameAlreadySet)
    {
      String firstName = (String)getValue(User.FIRST_NAME);
      String lastName = (String)getValue(User.LAST_NAME);
      // For example, first "Ada" and last null give "Ada " trimmed to "Ada", first null and last
      // "Lovelace" give "Lovelace", and both null give an empty string, so the display name is
      // left unchanged.
      StringBuffer displayName = new StringBuffer();
      if (firstName != null)
      {
        displayName.append(firstName);
        displayName.append(' ');
      }
      if (lastName != null) 
      {
        displayName.append(lastName);
      }

      if (displayName.toString().trim().length() > 0)
      {
        setValue(User.DISPLAY_NAME, displayName.toString().trim());
      }
    }
  }
}
