/*
 * Holds per-request settings for one tenant and user, and builds locale-aware ICU formats,
 * calendars and collators from them. Locale, time zone, first day of week and base currency each
 * resolve lazily: an explicit setter value wins, then the user's own value, then a fixed fallback,
 * and the first result is cached on the instance. Formatters are created fresh on each call from
 * the resolved locale and time zone, so they reflect setter changes made before the call. A
 * thread-local slot binds one context to the current thread; it must be cleared before another can
 * be set, and reading with none bound yields an empty default context.
 */
package com.ibm.tenx.core;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.auth.AuthenticationConfig;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.format.CurrencyValueFormat;
import com.ibm.tenx.core.format.TimeAgoFormat;
import com.ibm.tenx.core.util.Currencies;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.core.util.Locales;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.util.UnspecifiedTimeZone;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class Context
{
  /**
   * One slot per thread: setCurrentContext fills it, currentContext reads it and clear empties it.
   */
  private static final ThreadLocal<Context> s_context = new ThreadLocal<Context>();

  /**
   * Captured once when the class loads, so later changes to the JVM default locale are not seen
   * here.
   */
  protected static final Locale s_defaultLocale = Locale.getDefault();

  /**
   * How times are shown: as the locale does it, or always with a 12-hour or 24-hour clock.
   */
  public static enum TimeFormat
  {
    DEFAULT, FORCE_12, FORCE_24
  }

  /**
   * Static, so one setting is shared by every context on every thread.
   */
  private static TimeFormat s_timeFormat = TimeFormat.DEFAULT;

  /**
   * Built on the first getCollator call from the locale at that moment and kept afterwards, even
   * if setLocale is called later.
   */
  private Collator _collator;

  protected Tenant _tenant;
  protected User _user;
  protected Locale _locale;
  protected TimeZone _timeZone;
  protected DayOfWeek _firstDayOfWeek;
  protected Currency _baseCurrency;
  /**
   * Makes getUser(true) reload the user at most once for the life of this context.
   */
  private boolean _refetched;

  protected ApplicationSecurityManager _secMgr;
  protected AuthenticationConfig _authConfig;

  public Context(Tenant tenant, User user)
  {
    this(tenant, user, null);
  }

  public Context(Tenant tenant, User user, AuthenticationConfig authConfig)
  {
    _tenant = tenant;
    _user = user;
    _authConfig = authConfig;
  }

  public Tenant getTenant()
  {
    return _tenant;
  }

  public void setTenant(Tenant tenant)
  {
    _tenant = tenant;
  }

  public User getUser()
  {
    return getUser(false);
  }
  
  /**
   * With refetch true, replaces the held user with its reloaded copy on the first such call; later
   * calls return that copy without reloading.
   */
  public User getUser(boolean refetch)
  {
    if (_user == null)
    {
      return null;
    }
    if (refetch && !_refetched)
    {
      _user = _user.refetch(false);
      // A null reload is treated as an error rather than silently dropping the user.
      if (_user == null)
      {
        throw new BaseRuntimeException("User.refetch(false) returned null!");
      }
      _refetched = true;
    }    
    return _user;
  }

  public void setUser(User user)
  {
    _user = user;
  }

  /**
   * Uses the tenant's locales when a tenant is set, otherwise the application-wide list; either
   * way a null result becomes a one-element list with the JVM default locale.
   */
  public Collection<Locale> getLocales()
  {
    Tenant tenant = getTenant();
    Collection<Locale> locales = null;
    if (tenant == null)
    {
      locales = Locales.getLocales();
    }
    else
    {
      locales = tenant.getLocales();
    }
    if (locales == null)
    {
      locales = new ArrayList<Locale>();
      locales.add(Locale.getDefault());
    }
    return locales;
  }

  public Locale getLocale()
  {
    // Resolves once: user locale first, then the class-load default; setLocale(null) makes the
    // next call resolve again.
    if (_locale == null)
    {
      if (_user != null)
      {
        _locale = _user.getLocale();
      }
      if (_locale == null)
      {
        _locale = s_defaultLocale;
      }
    }
    return _locale;
  }

  public void setLocale(Locale locale)
  {
    _locale = locale;
  }

  /**
   * @return the locale used to format and parse dates, times and numbers (the context locale)
   */
  public Locale getFormatLocale()
  {
    return getLocale();
  }

  /**
   * @return how times are shown for all contexts
   */
  public static TimeFormat getTimeFormat()
  {
    return s_timeFormat;
  }

  public static void setTimeFormat(TimeFormat timeFormat)
  {
    s_timeFormat = timeFormat;
  }

  public TimeZone getTimeZone()
  {
    // Same lazy order as getLocale, with GMT as the last fallback when there is no user or the
    // user has no zone.
    if (_timeZone == null)
    {
      if (_user != null)
      {
        _timeZone = _user.getTimeZone();
      }
      if (_timeZone == null)
      {
        _timeZone = TimeZone.GMT_ZONE;
      }
    }
    return _timeZone;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    _timeZone = timeZone;
  }

  public DayOfWeek getFirstDayOfWeek()
  {
    // Falls back to Sunday when there is no user or the user gives no preference.
    if (_firstDayOfWeek == null)
    {
      if (_user != null)
      {
        _firstDayOfWeek = _user.getFirstDayOfWeek();
      }
      if (_firstDayOfWeek == null)
      {
        _firstDayOfWeek = DayOfWeek.SUNDAY;
      }
    }
    return _firstDayOfWeek;
  }

  public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek)
  {
    _firstDayOfWeek = firstDayOfWeek;
  }

  /**
   * Tenant currencies if a tenant is set, otherwise the application-wide list; a null result is
   * replaced by a list holding only the base currency.
   */
  public Collection<Currency> getCurrencies()
  {
    Tenant tenant = getTenant();
    Collection<Currency> currencies = null;
    if (tenant == null)
    {
      currencies = Currencies.getCurrencies();
    }
    else
    {
      currencies = tenant.getCurrencies();
    }
    if (currencies == null)
    {
      currencies = new ArrayList<Currency>();
      currencies.add(getBaseCurrency());
    }
    return currencies;
  }

  public Currency getBaseCurrency()
  {
    // User currency first; otherwise the currency ICU associates with the resolved locale, so
    // changing the locale before the first call changes this result.
    if (_baseCurrency == null)
    {
      if (_user != null)
      {
        _baseCurrency = _user.getCurrency();
      }
      if (_baseCurrency == null)
      {
        _baseCurrency = Currency.getInstance(getLocale());
      }
    }
    return _baseCurrency;
  }

  public void setBaseCurrency(Currency baseCurrency)
  {
    _baseCurrency = baseCurrency;
  }

  /**
   * Maps each DateStyle to an ICU date-only format in the context locale; MONTH, MONTH_AND_YEAR
   * and YEAR use fixed patterns, so a month shows its full name, as in a full month name followed
   * by a four-digit year.
   */
  public Format getDateFormat(DateStyle style)
  {
    DateFormat dateFormat = null;

    switch (style)
    {
      case FULL:
      {
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL, getLocale());
        break;
      }
      case LONG:
      {
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, getLocale());
        break;
      }
      case MEDIUM:
      {
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
        break;
      }
      case MONTH:
      {
        dateFormat = new SimpleDateFormat("MMMM", getLocale());
        break;
      }
      case MONTH_AND_YEAR:
      {
        dateFormat = new SimpleDateFormat("MMMM yyyy", getLocale());
        break;
      }
      case SHORT:
      {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
        break;
      }
      case YEAR:
      {
        dateFormat = new SimpleDateFormat("yyyy", getLocale());
        break;
      }

      default:
      {
        // Reached only for a DateStyle that has no case above, which fails instead of returning a
        // null format.
        throw new BaseRuntimeException();
      }
    }

    // Applies the context zone so a single instant shows the calendar date for the user's zone,
    // not the JVM's.
    dateFormat.setTimeZone(getTimeZone());

    return dateFormat;
  }

  public Format getDateTimeFormat(DateStyle dateStyle, TimeStyle timeStyle)
  {
    return getDateTimeFormat(dateStyle, timeStyle, getTimeZone());
  }

  /**
   * Combines a date style and a time style into one ICU format using the given zone rather than
   * the context zone.
   */
  public Format getDateTimeFormat(DateStyle dateStyle, TimeStyle timeStyle, TimeZone timeZone)
  {
    Format format = null;

    // TIME_AGO ignores both dateStyle and timeZone and returns a relative format.
    if (timeStyle == TimeStyle.TIME_AGO)
    {
      format = new TimeAgoFormat();
    }
    else
    {
      int dateStyleInt = 0;
      int timeStyleInt = 0;

      switch (dateStyle)
      {
        case FULL:
        {
          dateStyleInt = DateFormat.FULL;
          break;
        }
        case LONG:
        {
          dateStyleInt = DateFormat.LONG;
          break;
        }
        case SHORT:
        {
          dateStyleInt = DateFormat.SHORT;
          break;
        }
        // Every other DateStyle, including MEDIUM, MONTH and YEAR, becomes MEDIUM here, so the
        // month and year patterns used by getDateFormat are not available in combined formats.
        default:
        {
          dateStyleInt = DateFormat.MEDIUM;
          break;
        }
      }

      switch (timeStyle)
      {
        case FULL:
        {
          timeStyleInt = DateFormat.FULL;
          break;
        }
        case LONG:
        {
          timeStyleInt = DateFormat.LONG;
          break;
        }
        case SHORT:
        {
          timeStyleInt = DateFormat.SHORT;
          break;
        }
        default:
        {
          timeStyleInt = DateFormat.MEDIUM;
          break;
        }
      }

      DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyleInt, timeStyleInt,
          getLocale());

      dateFormat.setTimeZone(timeZone);

      format = dateFormat;
    }

    return format;
  }

  @SuppressWarnings("incomplete-switch")
  public Format getTimeFormat(TimeStyle timeStyle)
  {
    Format format = null;

    int timeStyleInt = 0;

    // Unlike getDateTimeFormat, an unmatched style throws here instead of falling back to MEDIUM.
    switch (timeStyle)
    {
      case FULL:
        timeStyleInt = DateFormat.FULL;
        break;
      case LONG:
        timeStyleInt = DateFormat.LONG;
        break;
      case SHORT:
        timeStyleInt = DateFormat.SHORT;
        break;
      case MEDIUM:
        timeStyleInt = DateFormat.MEDIUM;
        break;
      case TIME_AGO:
      {
        // Returned early, so no time zone is applied to the relative format.
        return new TimeAgoFormat();
      }
      default:
      {
        throw new BaseRuntimeException();
      }
    }

    DateFormat dateFormat = DateFormat.getTimeInstance(timeStyleInt, getLocale());
    dateFormat.setTimeZone(getTimeZone());
    format = dateFormat;
    return format;
  }

  public Format getCurrencyFormat()
  {
    return getCurrencyFormat(-1, -1, null);
  }

  public Format getCurrencyFormat(int precision, int scale)
  {
    return getCurrencyFormat(precision, scale, null);
  }

  public Format getCurrencyFormat(Currency currency)
  {
    return getCurrencyFormat(-1, -1, currency);
  }

  /**
   * Starts from the locale's currency format, sets the currency, then optionally fixes the digit
   * counts. With precision 5 and scale 2, exactly two fraction digits and at most three integer
   * digits are shown; precision 2 with scale 2 throws. A non-positive precision skips digit limits
   * entirely.
   */
  public Format getCurrencyFormat(int precision, int scale, Currency currency)
  {
    NumberFormat format = NumberFormat.getCurrencyInstance(getLocale());

    if (currency == null)
    {
      format.setCurrency(getBaseCurrency());
    }
    else
    {
      format.setCurrency(currency);
    }

    if (precision > 0)
    {
      if (precision <= scale)
      {
        throw new BaseRuntimeException("Precision must be greater than the scale.");
      }

      if (scale >= 0)
      {
        format.setMaximumFractionDigits(scale);
        format.setMinimumFractionDigits(scale);
      }
      if (precision > 0)
      {
        format.setMaximumIntegerDigits(precision - scale);
        format.setMinimumIntegerDigits(1);
      }
    }

    // Only the base-currency case is wrapped in CurrencyValueFormat along with precision and
    // scale; an explicit currency gets the bare ICU format.
    if (currency == null)
    {
      return new CurrencyValueFormat(format, precision, scale);
    }
    else
    {
      return format;
    }
  }

  public Format getNumberFormat()
  {
    return getNumberFormat(-1, -1);
  }

  /**
   * Precision is total digits and scale is fraction digits: getNumberFormat(10, 2) always shows
   * two decimals and allows up to eight integer digits, with at least one. The no-argument form
   * passes -1, -1, leaving the locale defaults untouched.
   */
  public Format getNumberFormat(int precision, int scale)
  {
    NumberFormat format = NumberFormat.getNumberInstance(getLocale());
    format.setGroupingUsed(true);

    if (scale >= 0)
    {
      format.setMaximumFractionDigits(scale);
      format.setMinimumFractionDigits(scale);
    }
    if (precision > 0)
    {
      format.setMaximumIntegerDigits(precision - scale);
      format.setMinimumIntegerDigits(1);
    }
    return format;
  }

  /**
   * Grouping is on, and parsing stops at the decimal separator, so fractional input yields only
   * its integer part.
   */
  public Format getIntegerFormat()
  {
    NumberFormat format = NumberFormat.getIntegerInstance(getLocale());

    format.setGroupingUsed(true);
    format.setParseIntegerOnly(true);

    return format;
  }

  public Format getScientificNotationFormat()
  {
    return getScientificNotationFormat(-1, -1);
  }

  /**
   * Same precision and scale rules as getNumberFormat, applied to the locale's scientific format.
   */
  public Format getScientificNotationFormat(int precision, int scale)
  {
    NumberFormat format = NumberFormat.getScientificInstance(getLocale());
    format.setGroupingUsed(true);

    if (scale >= 0)
    {
      format.setMaximumFractionDigits(scale);
      format.setMinimumFractionDigits(scale);
    }
    if (precision > 0)
    {
      format.setMaximumIntegerDigits(precision - scale);
      format.setMinimumIntegerDigits(1);
    }
    return format;
  }

  /**
   * Whole percentages by default; getPercentFormat(1) shows 0.256 as 25.6 percent, and a negative
   * scale keeps the locale's own digit settings.
   */
  public Format getPercentFormat()
  {
    return getPercentFormat(0);
  }

  public Format getPercentFormat(int scale)
  {
    NumberFormat format = NumberFormat.getPercentInstance(getLocale());

    if (scale >= 0)
    {
      format.setMaximumFractionDigits(scale);
      format.setMinimumFractionDigits(scale);
    }

    return format;
  }

  public Calendar getCalendar()
  {
    return getCalendar(getTimeZone());
  }

  /**
   * A null zone falls back to the context zone; the calendar always uses the context locale, for
   * example for the first day of the week.
   */
  public Calendar getCalendar(TimeZone timeZone)
  {
    if (timeZone == null)
    {
      timeZone = getTimeZone();
    }
    return Calendar.getInstance(timeZone, getLocale());
  }

  public Collator getCollator()
  {
    if (_collator == null)
    {
      _collator = Collator.getInstance(getLocale());
    }
    return _collator;
  }

  public ApplicationSecurityManager getSecurityManager()
  {
    return _secMgr;
  }

  public void setSecurityManager(ApplicationSecurityManager secMgr)
  {
    _secMgr = secMgr;
  }

  /**
   * With no security manager set, every grantable is allowed.
   */
  public boolean isGranted(Grantable grantable)
  {
    ApplicationSecurityManager secMgr = getSecurityManager();

    if (secMgr == null)
    {
      return true;
    }
    else
    {
      return secMgr.isGranted(grantable);
    }
  }

  /**
   * Refuses to overwrite a context already bound to this thread, so clear must run between uses of
   * the same thread.
   */
  public static void setCurrentContext(Context currentContext)
  {
    if (s_context.get() != null)
    {
      throw new BaseRuntimeException("Context already set for " + Thread.currentThread() + "!");
    }
    s_context.set(currentContext);
  }

  public static Context currentContext()
  {
    // The fallback NoContext is created on every such call and never stored, so its lazily cached
    // values do not persist between calls.
    Context context = s_context.get();
    if (context == null)
    {
      context = new NoContext();
    }
    return context;
  }

  public static void clear()
  {
    s_context.set(null);
  }

  /**
   * A context with no tenant or user, so each getter resolves to its fallback value.
   */
  public static final class NoContext extends Context
  {
    private NoContext()
    {
      super(null, null);
    }
  }

  /**
   * Public constructor over the protected base settings, for building contexts directly.
   */
  public static final class TestContext extends Context
  {
    public TestContext(Tenant tenant, User user)
    {
      super(tenant, user);
    }
  }

  public AuthenticationConfig getAuthconfig()
  {
    // Uses the application default configuration when none was passed to the constructor or set
    // since, and caches it.
    if (_authConfig == null)
    {
      _authConfig = AuthenticationConfig.getDefaultConfig();
    }
    return _authConfig;
  }

  public void setAuthconfig(AuthenticationConfig authconfig)
  {
    this._authConfig = authconfig;
  }
  
  /**
   * Converts the ICU time zone to a java.util.TimeZone by ID, except for unspecified zones, which
   * only carry an offset.
   */
  public java.util.TimeZone getJavaTimeZone()
  {
    TimeZone tz = getTimeZone();
    if (tz instanceof UnspecifiedTimeZone)
    {
      // Can't retrieve a Java time zone directly from an unspecified time zone;
      // get the first which matches its raw GMT offset
      for (String id : java.util.TimeZone.getAvailableIDs(tz.getRawOffset()))
      {
        return java.util.TimeZone.getTimeZone(id);
      }
      throw new BaseRuntimeException("Could not find any Java time zone with a raw offset of "
          + tz.getRawOffset() + "!");
    }
    else
    {
      // java.util.TimeZone.getTimeZone yields GMT for an ID it does not recognise, so an unmatched
      // ICU ID silently maps to GMT.
      return java.util.TimeZone.getTimeZone(tz.getID());
    }

  }

}
