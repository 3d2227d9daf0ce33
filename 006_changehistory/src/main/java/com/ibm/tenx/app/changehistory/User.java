/*
 * Fixed identity that Application hands out for every login. Its name and id are both "User", and
 * it has no roles, tenant, locale or currency. It counts as system administrator, with Sunday as
 * first day of the week and GMT as time zone. refetch returns the same object, so nothing is
 * reloaded.
 */
package com.ibm.tenx.app.changehistory;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.core.Tenant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class User implements com.ibm.tenx.core.User
{
	@Override
	public Locale getLocale()
	{
		return null;
	}

	@Override
	public Currency getCurrency()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return "User";
	}

	@Override
	public Object getId()
	{
		return "User";
	}

	@Override
	public Tenant getTenant()
	{
		return null;
	}

	@Override
	public List<Identifier> getRoleIds()
	{
		return new ArrayList<>();
	}

	@Override
	public boolean isSystemAdministrator()
	{
		return true;
	}

	@Override
	public DayOfWeek getFirstDayOfWeek()
	{
		return DayOfWeek.SUNDAY;
	}

	@Override
	public com.ibm.icu.util.TimeZone getTimeZone()
	{
		return TimeZone.GMT_ZONE;
	}

	@Override
	public com.ibm.tenx.core.User refetch(boolean ignored)
	{
		return this;
	}
}
