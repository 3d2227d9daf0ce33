/*
 * A minimal User identified by its name, which defaults to "Unnamed". It has no locale, currency,
 * first day of week, time zone, roles or tenant of its own, and all of these return null. It
 * reports itself as a system administrator, and refetch returns the same instance.
 */
package com.ibm.tenx.core.simple;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.util.DayOfWeek;

import java.util.List;
import java.util.Locale;

public class SimpleUser
implements User {
    private String _name;

    public SimpleUser() {
        this("Unnamed");
    }

    public SimpleUser(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    // No preferences of its own: a Context falls back to its defaults for these.
    public Locale getLocale() {
        return null;
    }

    public Currency getCurrency() {
        return null;
    }

    public DayOfWeek getFirstDayOfWeek() {
        return null;
    }

    public TimeZone getTimeZone() {
        return null;
    }

    public Object getId() {
        // Two SimpleUsers with the same name therefore have equal IDs.
        return getName();
    }

    public List<Identifier> getRoleIds() {
        return null;
    }

    @Override
    public User refetch(boolean refresh) {
        return this;
    }

    @Override
    public boolean isSystemAdministrator() {
        return true;
    }

    @Override
    public Tenant getTenant() {
        return null;
    }
}
