/*
 * Adapts an account checked in App.authenticate to the framework's User interface, keeping only
 * the username, display name and superuser flag. Each SIUser holds its own HealthCheckManager,
 * which the property dialogs fetch from the current application user to read and write properties.
 */
package com.ibm.si.healthcheck.ui.core;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;

import java.util.List;
import java.util.Locale;

public class SIUser
    implements
        User
    {

    private String UID;
    private String name;
    private boolean superUser;
    /**
     * Created with each user object and reached by the dialogs through getHealthCheckManager.
     */
    private HealthCheckManager healthCheckManager = new HealthCheckManager();

    public SIUser(String username, String name,boolean superuser)
        {
        this.UID = username;
        this.name = name;
        this.superUser = superuser;
        }

    @Override
    public Currency getCurrency()
        {
        return null;
        }

    @Override
    public com.ibm.tenx.core.util.DayOfWeek getFirstDayOfWeek()
        {
        return null;
        }

    @Override
    public Object getId()
        {
        // The login username serves as the user id.
        return UID;
        }

    @Override
    public Locale getLocale()
        {
        return null;
        }

    @Override
    public String getName()
        {
        return name;
        }

    @Override
    public List<Identifier> getRoleIds()
        {
        return null;
        }

    @Override
    public Tenant getTenant()
        {
        return null;
        }

    @Override
    public TimeZone getTimeZone()
        {
        return null;
        }

    @Override
    public boolean isSystemAdministrator()
        {
        return superUser;
        }

    @Override
    public User refetch(boolean arg0)
        {
        // Returns this same object instead of reloading, so the flag argument has no effect.
        return this;
        }

    public HealthCheckManager getHealthCheckManager() {
        return healthCheckManager;
    }

}
