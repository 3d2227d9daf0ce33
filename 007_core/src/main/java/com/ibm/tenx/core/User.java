package com.ibm.tenx.core;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.util.DayOfWeek;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Representation of an active user within the system
 */
public interface User extends Serializable {

    /**
     * @return the distinguished Locale to be used for rendering display values
     *         to the specified user.
     */
    public Locale getLocale();

    /**
     * @return the distinguished Currency to be used for rendering display
     *         values to the specified user.
     */
    public Currency getCurrency();

    /**
     * @return the user name
     */
    public String getName();

    /**
     * @return the user ID
     */
    public Object getId();

    /**
     * @return the active tenant for this user
     */
    public Tenant getTenant();

    /**
     * @return the identifiers of the roles which this user possesses
     */
    public List<Identifier> getRoleIds();

    /**
     * @return the specified user's first day of the week
     */
    public DayOfWeek getFirstDayOfWeek();

    /**
     * @return the specified user's time zone
     */
    public TimeZone getTimeZone();
    
    /**
     * @param force whether to force a fetch from the database even if the user is already loaded
     *
     * @return a clean fetch of the user from the data store
     */
    public User refetch(boolean force);

    /**
     * @return whether this user is a system administrator
     */
    public boolean isSystemAdministrator();
}
