/*
 * Represents a user held entirely in memory. The constructor stores the id, the names, the
 * username and a hashed password, and builds the display name once from the first and last name.
 * Locale, currency and first day of week are fixed values, and the time zone comes from the JVM
 * default. There is no tenant or login cookie, roles are always empty, and refetch returns the
 * same object.
 */
package com.ibm.tenx.app;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.ui.LoginCookie;
import com.ibm.tenx.ui.WebAppUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple user implementation.
 */
public class DefaultUser implements WebAppUser
{
  private Long _id;

  private String _firstName;
  private String _lastName;
  private String _username;
  private String _hashedPassword;
  private String _name;

  public DefaultUser(long id, String firstName, String lastName, String username, String hashedPassword)
  {
    _id = id;

    _firstName = firstName;
    _lastName = lastName;

    _username = username;
    _hashedPassword = hashedPassword;

    // Built only here, so later calls to setFirstName or setLastName leave getName unchanged. For
    // example, "Ann" and "Lee" give "Ann Lee", and a null part is joined as the text "null".
    _name = _firstName + " " + _lastName;
  }

  public Long get_id()
  {
    return _id;
  }

  public void setId(Long id)
  {
    _id = id;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }

  public String getUsername()
  {
    return _username;
  }

  public void setUsername(String username)
  {
    _username = username;
  }

  public String getHashedPassword()
  {
    return _hashedPassword;
  }

  public void setHashedPassword(String hashedPassword)
  {
    _hashedPassword = hashedPassword;
  }

  public Locale getLocale()
  {
    return Locale.ENGLISH;
  }

  public Currency getCurrency()
  {
    return Currency.getInstance("USD");
  }

  public LoginCookie getLoginCookie()
  {
    // Persistent user implementations should implement this 
    return null;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  public Object getId()
  {
    return _id;
  }

  @Override
  public Tenant getTenant()
  {
    return null;
  }

  @Override
  public List<Identifier> getRoleIds()
  {
    // Returns a new empty list on each call, so a caller that adds to it changes nothing seen by
    // later calls.
    return new ArrayList<Identifier>();
  }

  /**
   * Only the exact username "admin" counts, compared case-sensitively; a null username makes this
   * throw NullPointerException.
   */
  @Override
  public boolean isSystemAdministrator()
  {
    // Just treat the admin user as special
    return getUsername().equals("admin");
  }

  public DayOfWeek getFirstDayOfWeek()
  {
    return DayOfWeek.SUNDAY;
  }

  public TimeZone getTimeZone()
  {
    return TimeZone.getDefault();
  }

  @Override
  public User refetch(boolean refresh)
  {
    return this;
  }
}
