/*
 * Server-side root of one browser page: it holds the page content and the per-user settings
 * (locale, time zone, currency, tenant, security manager), and it mirrors those settings into the
 * thread's Context. Client requests enter through fireEvent or getData. These turn on change
 * tracking for the thread, apply the client's property values, dispatch the event or fetch rows,
 * save the page state, and return the gathered ComponentUpdates together with focus commands and
 * polling changes. Login runs through authenticate and doLogin, which try several credential
 * sources in turn, throttle failures per remote address in a shared static map, and then call
 * setUser and init. The page for the current thread is bound with setCurrentPage and read with
 * currentPage; it leaves service through dispose, idle timeouts or polling gaps, which isDormant
 * reports.
 */
package com.ibm.tenx.ui.page;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.UnsupportedAuthenticationMethodException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.core.util.LocaleUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.util.UnspecifiedTimeZone;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.CustomElement;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.InteractiveUser;
import com.ibm.tenx.ui.Live;
import com.ibm.tenx.ui.LogMessages;
import com.ibm.tenx.ui.LoginCookie;
import com.ibm.tenx.ui.Menu;
import com.ibm.tenx.ui.MenuBar;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.StyleDefaults;
import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.WebAppUser;
import com.ibm.tenx.ui.app.AuthenticationHistory;
import com.ibm.tenx.ui.app.DefaultAuthenticationHistory;
import com.ibm.tenx.ui.app.LoginPanel;
import com.ibm.tenx.ui.chart.Chart;
import com.ibm.tenx.ui.chart.ChartColumn;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ComponentResizedEvent;
import com.ibm.tenx.ui.event.ComponentResizedListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.EventUtil;
import com.ibm.tenx.ui.event.FragmentEvent;
import com.ibm.tenx.ui.event.FragmentListener;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.event.MessageListener;
import com.ibm.tenx.ui.file.FileUpload;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.FocusCommand;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.command.ScrollCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentAdd;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.UnsavedChangesMode;
import com.ibm.tenx.ui.gwt.shared.service.ClientFeature;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.KeyPressedSupport;
import com.ibm.tenx.ui.misc.Script;
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.servlet.PageServlet;
import com.ibm.tenx.ui.table.ComponentTableRow;
import com.ibm.tenx.ui.table.DataPanel;
import com.ibm.tenx.ui.table.InternalTable;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.table.TreeTableRow;
import com.ibm.tenx.ui.test.TestDriver;
import com.ibm.tenx.ui.util.FocusUtil;
import com.ibm.tenx.ui.util.ValueUtil;
import com.ibm.tenx.ui.window.AboutDialog;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.Window;

import java.net.URL;
import java.security.Principal;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public abstract class Page
  extends Component
{
  private static final long serialVersionUID = 8869272672513791878L;
  private static final Logger s_log = Logger.getLogger(Page.class);
  /**
   * Page bound to the current request thread by setCurrentPage; when this is empty, currentPage
   * falls back to a throwaway page.
   */
  private static final ThreadLocal<Page> s_pages = new ThreadLocal<Page>();
  /**
   * Per-thread flag that is on only while fireEvent or getData is handling a request. When it is
   * unset, shouldTrackChanges reports false, and isDormant may then judge the page by its polling
   * gap.
   */
  private static final ThreadLocal<Boolean> s_trackChanges = new ThreadLocal<Boolean>();
  /**
   * Shared by all pages in the JVM. addClientFeatureToCheck keeps it free of duplicates, and
   * getFeaturesToCheck returns this same list object.
   */
  private static final ArrayList<ClientFeature> s_clientFeaturesToCheck = new ArrayList<ClientFeature>();

  /**
   * Failed-login bookkeeping keyed by remote address and shared by every page; every access in
   * this class synchronizes on the map itself.
   */
  private static Map<String, AuthenticationHistory> s_authenticationHistoryByRemoteAddress = new HashMap<String, AuthenticationHistory>();
  /**
   * Limit on failed logins per address. assertOkayToLogin enforces it only when it is greater than
   * zero, so the default of zero leaves attempts unlimited and only the growing delay applies.
   */
  private static int s_maxFailedAuthenticationAttemptsAllowedPerAddress;

  private static final String s_favIcon = "https://vendor.example/favicon.ico";

  private static final String PARAMETER_STYLE_SHEET = "styleSheet";

  /**
   * Read once at class load. The first selects session-scoped page numbering in initId; the second
   * makes successful logins replace the HTTP session in replaceHttpSession.
   */
  private static boolean s_numberPagesBySession = com.ibm.tenx.core.System.shouldNumberPagesBySession();
  private static boolean s_invalidateSessionAfterLogin = com.ibm.tenx.core.System.shouldInvalidateSessionAfterLogin();

  private ClientInfo _clientInfo;
  private Component _content;
  private User _user;
  private Tenant _tenant;
  /**
   * _lastAccess moves on every request, _lastInteractiveAccess only on user-driven events.
   * isDormant uses the first for polling gaps and the second for the session timeout.
   */
  private Date _lastAccess = new Date();
  private Date _lastInteractiveAccess = new Date();
  /**
   * These hold until setLocale or setUser runs; the currency starts as the one belonging to the
   * JVM default locale.
   */
  private Locale _locale = Locale.getDefault();
  private Currency _baseCurrency = Currency.getInstance(_locale);

  private TimeZone _timeZone = TimeZone.GMT_ZONE;
  private DayOfWeek _firstDayOfWeek = DayOfWeek.SUNDAY;
  private boolean _singleton;
  /**
   * Threads started by startTasks and removed again by onTaskFinished; transient, so they are left
   * out of the serialized page state.
   */
  private transient List<TaskThread> _taskThreads;
  private boolean _disposed;
  /**
   * Set only by dispose with a positive delay. isDormant reports the page dormant once this moment
   * has passed, and updateLastInteractiveAccess cancels it.
   */
  private Date _disposeAfter;
  private String _disposeReason;
  private Clipboard _clipboard;
  private Component _windowContainer;
  /**
   * Per-page counter handed out by getNextComponentId; it is separate from the static counter that
   * initId may use.
   */
  private long _lastId;
  private String _registryName;
  private KeyPressedSupport _keyPressedSupport;
  private String _loginURL;
  private String _logoutURL;

  private String _usernameParameter = "_username";
  private String _passwordParameter = "_password";
  private String _rememberMeParameter = "_remember";

  private boolean _authenticationInheritanceEnabled = true;
  private boolean _parameterBasedAuthenticationEnabled = true;
  private boolean _formBasedAuthenticationEnabled = true;
  /**
   * Nothing in this class reads this list except its getter near the end; the protected setters
   * below fill it.
   */
  private List<Class<? extends Page>> _applicationClassesToInheritAuthenticationFrom = new ArrayList<Class<? extends Page>>();
  private ApplicationSecurityManager _secMgr;
  private boolean _stripParameters = true;
  private boolean _authenticationCanBeInherited = true;

  // these are used when building the copyright statement and the about dialog
  private String _productTitle;
  private String _productVersion;
  private String _productCopyright;

  /**
   * _focus is the component the client last reported or setFocus chose. _focusCommandQueued asks
   * getServerUpdates or toValues to send one FocusCommand for it, after which the flag is cleared.
   */
  private Component _previousFocus;
  private Component _focus;
  private boolean _focusCommandQueued;

  private TextDirection _defaultTextDirection = TextDirection.DEFAULT;
  private boolean _showSplashAtLogin;
  private List<StyleSheet> _userSpecificStyleSheetsAdded = new ArrayList<StyleSheet>();
  private List<Task> _tasks;
  /**
   * Either Message objects or plain values. StringUtil.toString turns them into the strings placed
   * in the client message map each time that map is rebuilt.
   */
  private Object _customUnsavedChangesMessage = UIMessages.YOU_HAVE_UNSAVED_CHANGES;
  private Object _serverActivityDelayMessage = UIMessages.PLEASE_WAIT;
  private boolean _ignoreBrowserTimeZone;
  /**
   * An upload that fireEvent cancels once its component is no longer showing; see the finally
   * block there.
   */
  private FileUpload _fileUploadInProgress;
  private boolean _basicAuthenticationEnabled;
  /**
   * Transient, so the event being handled is never part of the saved page state.
   */
  private transient ComponentEvent _currentEvent;
  private StyleDefaults _styleDefaults;

  private BehaviorDefaults _behaviorDefaults = new BehaviorDefaults();

  private StyleSheet _customStyleSheet;
  private StyleSheet _localeStyleSheet;
  /**
   * True after a public setStyleDefaults call. From then on, addStyleSheet stops replacing the
   * defaults with those of newly added sheets.
   */
  private boolean _styleDefaultsSetExplicitly;
  /**
   * Insertion-ordered registry of Live components. pruneLiveComponents drops those no longer on
   * the page, and any one of them that is showing keeps polling on.
   */
  private Set<Live> _liveComponents = new LinkedHashSet<Live>();
  /**
   * When true, setUser rejects a user whose tenant differs from one already set on the page.
   */
  private boolean _tenantLocked = true;
  /**
   * Holds ids from IconDefinition.getId(size), so each icon definition is sent to the client at
   * most once per page.
   */
  private Set<String> _iconDefinitionsAdded = new LinkedHashSet<String>();
  /**
   * _serializing is true only inside toValues, and icon definitions requested during that time are
   * parked in _componentsToSerialize. _additionalUpdates holds the ComponentAdds built by
   * addElement outside a tracked request; getServerUpdates prepends them.
   */
  private boolean _serializing;
  private List<Component> _componentsToSerialize = new ArrayList<Component>();
  private List<ComponentUpdate> _additionalUpdates = new ArrayList<ComponentUpdate>();
  /**
   * Transient link to the owning Session. setSession allows only one session per page, and dispose
   * clears the link.
   */
  private transient Session _session;
  /**
   * Both flags gate save(): a non-interactive page, or one whose serialization has already failed,
   * is never written into PAGE_STATE.
   */
  private boolean _interactive = true;
  private boolean _serializable = true;
  /**
   * Set by setReloadRequested and cleared at the end of toValues. While it is set, isDormant skips
   * its polling and inactivity checks.
   */
  private boolean _reloadRequested;
  /**
   * Multiplier on the polling interval. With the default 1000 ms interval and a factor of 10, a
   * polling page that gets no request for more than 10,000 ms is dormant. A value of zero or less
   * turns this check off.
   */
  private int _pollingDormantFactor = 10;

  protected Page(Object title)
  {
    this(title, false);
  }

  protected Page(Object title, boolean singleton)
  {
    // The title string becomes the product title here, so the seeding in setTitle only matters
    // when this yields null.
    _productTitle = StringUtil.toString(title);
    _productVersion = "1.0";

    _singleton = singleton;
    
    // add() and getOpenWindows both go through getWindowContainer, which returns this value, so
    // windows and popups become direct children of the page.
    _windowContainer = this;

    Context ctx = Context.currentContext();
    // Style sheets, session set-up and the servlet login URL are applied only when the page is
    // built inside a web request. A page built elsewhere keeps only the defaults set below.
    if (ctx instanceof WebAppContext)
    {
      addStyleSheets();
      WebAppContext wac = (WebAppContext)ctx;
      
      // the HTTP session is created lazily if it does not exist yet
      if (wac.getRequest().getSession(false) == null)
      {
        // getSession() inside this message string is evaluated even when debug logging is off, so
        // this line is what creates the session, and the lines after it can rely on one existing.
        s_log.debug("Creating HTTP session " + wac.getRequest().getSession().getId() + 
            " as part of creating " + getClass().getSimpleName() + "...");
      }
      
      // use the session timeout configured for the HTTP session
      int sessionTimeout = wac.getRequest().getSession().getMaxInactiveInterval();
      s_log.debug(getClass() + " created; session timeout set to " + sessionTimeout + " seconds");
      // The page's inactivity limit copies the servlet session's max inactive interval, for
      // example 1800 seconds; isDormant compares idle seconds against it.
      setSessionTimeout(sessionTimeout);
      if (sessionTimeout <= 0)
      {
        s_log.warn("Session has been configurd to never timeout!");
      }

      // When a PageServlet serves the page, its configured login URL becomes the redirect target
      // used by handleAuthenticationException.
      if (wac.getServlet() instanceof PageServlet)
      {
        PageServlet servlet = (PageServlet)wac.getServlet();
        String servletLoginURL = servlet.getLoginURL();
        setLoginURL(servletLoginURL);
      }
    }

    set(Property.LANGUAGE, Locale.ENGLISH.getLanguage());
    // These calls fix the defaults the client sees: polling off, a 1000 ms polling interval, a 500
    // ms delay before the activity indicator, and no launch panel delay.
    setDefaultTextDirection(TextDirection.DEFAULT);
    setFavicon(s_favIcon);
    setLaunchPanelDelay(0);
    setPollingEnabled(false);
    setPollingInterval(1000);
    setRequiresRootLayoutPanel(true);
    setServerActivityIndicatorDelay(500);
    setServerActivityIndicatorMessage(UIMessages.PLEASE_WAIT);
    setStyle(Style.PAGE);
    setTextDirection(TextDirection.DEFAULT);
    setTitle(title);
    setUnsavedChangesMode(UnsavedChangesMode.DEFAULT);
    // The style list gets both "Page" and the concrete subclass's simple name; for example, a
    // subclass MyApp yields "Page" and "MyApp".
    addStyle(Page.class.getSimpleName());
    if (getClass() != Page.class)
    {
      addStyle(getClass().getSimpleName());
    }
  }

  /**
   * This method is called by the Page constructor and adds style sheets to the page. It is broken out into a separate
   * method so developers may override and provide custom style sheets for their application.
   */
  protected void addStyleSheets()
  {
    StyleSheet systemStyleSheet = null;

    // The system setting names a StyleSheet constant. A name that is not recognized falls back to
    // DESKTOP_IDL instead of failing page creation.
    String systemStyleString = com.ibm.tenx.core.System.getSystemStyleSheet();
    try
    {
      systemStyleSheet = StyleSheet.valueOf(systemStyleString);
    }
    catch (java.lang.IllegalArgumentException e)
    {
      systemStyleSheet = StyleSheet.DESKTOP_IDL;
    }
    // The custom and locale sheets are added after the system sheet, so they follow it in the
    // STYLE_SHEETS list.
    addStyleSheet(systemStyleSheet);
    addCustomStyleSheet();
    addLocaleStyleSheet();
  }

  @Override
  protected void initId()
  {
    // Ids are PAGE followed by a number, for example "PAGE3". The number is per session when
    // session numbering or unit-test mode is on; otherwise it comes from the shared static
    // counter, which keeps rising across sessions.
    if (s_numberPagesBySession || s_unitTestMode)
    {
      set(Property.COMPONENT_ID, ComponentType.PAGE.name() + Session.currentSession().getNextPageId());
    }
    else
    {
      set(Property.COMPONENT_ID, ComponentType.PAGE.name() + s_lastId++);
    }
  }

  public void setTitle(Object title)
  {
    set(Property.TITLE, StringUtil.toString(title));
    if (_productTitle == null)
    {
      _productTitle = getTitle();
    }
  }

  public String getTitle()
  {
    return getString(Property.TITLE);
  }

  public String getProductTitle()
  {
    return _productTitle;
  }

  public void setProductTitle(String productTitle)
  {
    _productTitle = productTitle;
  }

  public String getProductVersion()
  {
    return _productVersion;
  }

  protected void setProductVersion(String version)
  {
    _productVersion = version;
  }

  public String getProductCopyright()
  {
    if (_productCopyright == null)
    {
      String year = "" + Calendar.getInstance().get(Calendar.YEAR);
      return UIMessages.COPYRIGHT_TEXT.args(getProductTitle(), getProductVersion(), year).translate();
    }

    return _productCopyright;
  }

  protected void setProductCopyright(Object copyright)
  {
    // A Message is formatted once, here, with the title, version and year known at this moment, so
    // later changes to the title or version do not alter it. Any other value is stored through
    // StringUtil.toString.
    if (copyright instanceof Message)
    {
      String year = "" + Calendar.getInstance().get(Calendar.YEAR);
      _productCopyright = ((Message)copyright).args(getProductTitle(), getProductVersion(), year).translate();
    }
    else
    {
      _productCopyright = StringUtil.toString(copyright);
    }
  }

  public void setContent(Component content)
  {
    // The content is the page's only regular child: removeAll drops every current child, windows
    // and popups included, before the new content is added.
    _content = content;

    removeAll();

    addElement(Property.COMPONENTS, _content);
  }

  public Component getContent()
  {
    return _content;
  }

  @Override
  public void removeAll()
  {
    List<Component> components = getComponents();
    if (components != null)
    {
      // Iterates over a copy because remove() changes the list being walked.
      components = new ArrayList<Component>(components);
      for (Component c : components)
      {
        remove(c);
      }
    }
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.PAGE;
  }

  protected void setRequiresRootLayoutPanel(boolean requiresRootLayoutPanel)
  {
    set(Property.REQUIRES_ROOT_LAYOUT_PANEL, requiresRootLayoutPanel);
  }

  public boolean isLoggedIn()
  {
    return getUser() != null;
  }

  public User getUser()
  {
    return getUser(false);
  }

  public User getUser(boolean refetch)
  {
    if (_user == null)
    {
      return null;
    }

    if (refetch)
    {
      // Refetching replaces the cached user with a fresh copy. A null result is treated as an
      // error, not as a logout.
      _user = (User)_user.refetch(false);

      if (_user == null)
      {
        throw new BaseRuntimeException("User.refetch(false) returned null!");
      }
    }

    return _user;
  }

  public void setBehaviorDefaults(BehaviorDefaults behaviorDefaults)
  {
    _behaviorDefaults = behaviorDefaults;
  }

  public BehaviorDefaults getBehaviorDefaults()
  {
    return _behaviorDefaults;
  }

  public void setStyleDefaults(StyleDefaults styleDefaults)
  {
    setStyleDefaults(styleDefaults, true);
  }

  private void setStyleDefaults(StyleDefaults styleDefaults, boolean setExplicitly)
  {
    _styleDefaults = styleDefaults;
    _styleDefaultsSetExplicitly = setExplicitly;
  }

  public StyleDefaults getStyleDefaults()
  {
    // Falls back lazily to the IDL defaults when neither setStyleDefaults nor any added style
    // sheet has supplied defaults.
    if (_styleDefaults == null)
    {
      _styleDefaults = StyleDefaults.idl();
    }

    return _styleDefaults;
  }

  public void setUser(User user)
    throws AuthenticationException
  {
    // A user bound to a tenant fixes the page's tenant. With the tenant locked, a mismatch is
    // reported to the caller only as an invalid username or password.
    if (user != null)
    {
      Tenant userTenant = user.getTenant();
      if (userTenant != null)
      {
        if ((_tenant != null) && _tenantLocked && !userTenant.equals(_tenant))
        {
          s_log.error("User tenant (" + userTenant + ") does not match already-determined " +
            "tenant (" + _tenant + ")!");
          throw new AuthenticationException(UIMessages.INVALID_USERNAME_PASSWORD.translate());
        }

        setTenant(userTenant);
      }
    }

    _user = user;

    Locale locale = Context.currentContext().getLocale();
    TimeZone timeZone = null;
    DayOfWeek firstDayOfWeek = null;
    Currency baseCurrency = null;

    _userSpecificStyleSheetsAdded.clear();

    // For a real user, this block drops any saved page state (save() writes none while someone is
    // logged in) and invalidates the user's other sessions when this page has a session. It then
    // takes locale, time zone, first weekday and currency from the user, falling back to the
    // context locale, GMT, Sunday and the locale's currency.
    if (_user != null)
    {
      set(Property.PAGE_STATE, null);

      if (_session != null)
      {
        Session.invalidateOtherSessions(_session, _user);
      }

      locale = user.getLocale();
      if (locale == null)
      {
        locale = Context.currentContext().getLocale();
      }

      timeZone = user.getTimeZone();
      if (timeZone == null)
      {
        timeZone = TimeZone.GMT_ZONE;
      }

      firstDayOfWeek = user.getFirstDayOfWeek();
      if (firstDayOfWeek == null)
      {
        firstDayOfWeek = DayOfWeek.SUNDAY;
      }

      baseCurrency = user.getCurrency();
      if (baseCurrency == null)
      {
        baseCurrency = Currency.getInstance(locale);
      }
    }

    // With no user, the values applied below reset: the locale to the context locale, and the
    // first weekday, currency and time zone to null.
    setLocale(locale);
    setFirstDayOfWeek(firstDayOfWeek);
    setBaseCurrency(baseCurrency);

    // Only a user's time zone is checked against the browser's offset, and getDefaultTimeZone may
    // swap it for an UnspecifiedTimeZone.
    if (user != null)
    {
      timeZone = getDefaultTimeZone(timeZone);
    }
    setTimeZone(timeZone);

    // updateContext pushes all page settings, including the user, into the thread's Context again
    // before the security manager is built.
    updateContext();

    // initialize security manager
    if (user == null)
    {
      _secMgr = null;
    }
    else
    {
      _secMgr = createSecurityManager(user);
    }
    // The context always receives the new manager, null included, so a logout also removes the
    // previous user's permissions from the thread.
    Context.currentContext().setSecurityManager(_secMgr);

    // An InteractiveUser can contribute extra style sheets; they are recorded so the page knows
    // which sheets came from the user.
    if (_user instanceof InteractiveUser)
    {
      List<StyleSheet> userSpecificStyleSheets = ((InteractiveUser)_user).getStyleSheets();
      if (userSpecificStyleSheets != null)
      {
        for (StyleSheet styleSheet : userSpecificStyleSheets)
        {
          addStyleSheet(styleSheet);
          _userSpecificStyleSheetsAdded.add(styleSheet);
        }
      }
    }
  }

  protected ApplicationSecurityManager createSecurityManager(User user)
  {
    try
    {
      // use reflection to try to create a security manager
      ApplicationSecurityManager secMgr = (ApplicationSecurityManager)ClassUtil
        .newInstance("com.ibm.tenx.app.security.DefaultApplicationSecurityManager");

      secMgr.init(user);
      return secMgr;
    }
    catch (Throwable t)
    {
      // A missing class yields no security manager, and isGranted then allows everything. Any
      // other failure yields a manager that grants nothing.
      s_log.error(t);
      // Only the cause is inspected. A failure whose cause is ClassNotFoundException yields null,
      // while a direct ClassNotFoundException or a failing init() yields the deny-all manager.
      if (!(t.getCause() instanceof ClassNotFoundException))
      {
        return new ApplicationSecurityManager()
        {
          @Override
          public boolean isGranted(Grantable grantable)
          {
            return false;
          }

          @Override
          public void init(User user)
          {
          }

          @Override
          public void reset()
          {
          }
        };
      }
    }

    return null;
  }

  public Tenant getTenant()
  {
    return _tenant;
  }

  public void setTenant(Tenant tenant)
  {
    // Kept in step with the thread's Context, so tenant-scoped code in the same request sees it.
    _tenant = tenant;
    Context.currentContext().setTenant(tenant);
  }

  public void setSession(Session session)
  {
    // A page belongs to one session for life: assigning the same session again is allowed, and a
    // different one throws.
    if ((_session != null) && (session != _session))
    {
      throw new BaseRuntimeException("Attempt to assign page to a different session " +
        "(current = " + _session + ", proposed = " + session + ")!");
    }

    _session = session;
  }

  public void dispose()
  {
    dispose("explict request to dispose");
  }

  public void dispose(String reason)
  {
    dispose(reason, 0);
  }

  public void dispose(String defaultReason, long after)
  {
    // A second disposal only logs a warning and changes nothing.
    if (_disposed)
    {
      s_log.warn("Request to dispose page (" + defaultReason + ") but page is already disposed!");
      return;
    }

    // A positive delay only schedules the disposal. The reason and deadline are stored, and
    // isDormant reports the page dormant after the deadline; for example, after = 60000 sets it
    // one minute from now. Any interactive event before then cancels it through
    // updateLastInteractiveAccess.
    if (after > 0)
    {
      _disposeReason = defaultReason;
      _disposeAfter = new Date(System.currentTimeMillis() + after);
      return;
    }

    // Without a session, the page falls back to the current request's session. If none can be
    // found, disposal is abandoned and the page stays undisposed.
    Session session = _session;
    if (session == null)
    {
      s_log.error("Request to dispose page (" + defaultReason + ") but session is null!");
      try
      {
        session = Session.currentSession();
      }
      catch (Throwable t)
      {
      }
      if (session == null)
      {
        return;
      }
    }
    
    onDisposing();

    // The page leaves its session before its own state is torn down, and outside the lock.
    session.removePage(getId());

    synchronized (this)
    {
      try
      {
        // A reason stored by an earlier delayed dispose takes precedence over the one passed now.
        String reason = _disposeReason;
        if (reason == null)
        {
          reason = defaultReason;
        }

        s_log.debug(getId() + " disposed due to " + reason);

        _disposeReason = null;

        if (_taskThreads != null)
        {
          // we should not have any thread still running; warn if so
          for (TaskThread taskThread : _taskThreads)
          {
            s_log.warn(taskThread + " still running!  If this thread terminates in a few seconds, " + 
                "this warning may be ignored.  Otherwise, the task associated with this thread needs " +
                "to periodically call isDisplayed() to determine whether or not the component it is " +
                "associated with is still displayed.");
          }
        }

        // setUser(null) resets the locale-related settings, the security manager and the context.
        // Any failure here is swallowed, so the finally block still marks the page disposed.
        setUser(null);
      }
      catch (Throwable t)
      {
        
      }
      finally
      {
        _disposed = true;
        _session = null;
      }
    }
    
    // onDisposing and onDisposed are empty hooks for subclasses; onDisposed runs only after the
    // page is fully marked disposed.
    onDisposed();
  }
  
  protected void onDisposing()
  {    
  }
  
  protected void onDisposed()
  {    
  }

  /**
   * Set the top of the page and queue a command that scrolls the client to it.
   */
  @Override
  public void setTop(int top)
  {
    super.setTop(top);

    queue(new ScrollCommand(ScrollCommand.ScrollType.TOP, top));
  }

  public int getScreenWidth()
  {
    // Both screen sizes are -1 until init(ClientInfo) has run; getWidth and getHeight report the
    // page's own extent instead.
    if (_clientInfo == null)
    {
      return -1;
    }

    return _clientInfo.getScreenWidth();
  }

  @Override
  public Extent getWidth()
  {
    return super.getWidth();
  }

  public int getScreenHeight()
  {
    if (_clientInfo == null)
    {
      return -1;
    }

    return _clientInfo.getScreenHeight();
  }

  @Override
  public Extent getHeight()
  {
    return super.getHeight();
  }

  public Date getLastInteractiveAccess()
  {
    return _lastInteractiveAccess;
  }

  public Date getLastAccess()
  {
    return _lastAccess;
  }

  public void updateLastInteractiveAccess()
  {
    // Any interactive event both refreshes the idle clock and cancels a pending delayed dispose.
    _lastInteractiveAccess = new Date();
    _disposeAfter = null;
    _disposeReason = null;
  }
  
  private void updateLastAccess()
  {
    _lastAccess = new Date();
  }

  /**
   * Initializes the page from the client's information and then calls init().
   */
  public void init(ClientInfo clientInfo)
  {
    _clientInfo = clientInfo;

    // the web engine style is removed here and added again after init()
    removeStyle(getWebEngine().name());

    // The page size starts as the client's reported viewport; COMPONENT_RESIZED events in
    // fireEvent update it later.
    setWidth(clientInfo.getClientWidth());
    setHeight(clientInfo.getClientHeight());

    // When enabled system-wide, a styleSheet parameter names a StyleSheet constant that replaces
    // the sheets set so far; setStyleSheets then adds the custom and locale sheets again.
    if (com.ibm.tenx.core.System.isStyleSheetParameterEnabled())
    {
      String param = getParameter(PARAMETER_STYLE_SHEET);
      if (param != null)
      {
        StyleSheet styleSheet = StyleSheet.valueOf(param);
        List<StyleSheet> styleSheets = new ArrayList<StyleSheet>();
        styleSheets.add(styleSheet);
        setStyleSheets(styleSheet);
      }
    }

    // Unless a timeout URL is already set, a session timeout sends the browser back to this page's
    // URL with its parameters but without the fragment.
    if (getSessionTimeoutURL() == null)
    {
      setSessionTimeoutURL(clientInfo.getURL(true, false));
    }

    // check for debug
    set(Property.DEBUG, ObjectUtil.equalsIgnoreCase(clientInfo.getParameter("debug"), "true"));

    // The locale comes from the locale parameter or the Accept-Language header; setLocale also
    // rebuilds the client messages for it.
    setLocale(getDefaultLocale());
    
    // Browser offsets arrive in minutes with the opposite sign. A client at UTC+2 that reports
    // -120 gives a rawOffset of 7,200,000 ms, and a 60-minute DST shift gives 3,600,000 ms. The
    // day-of-year bounds for DST are passed through unchanged.
    int rawOffset = -1 * _clientInfo.getTimezoneOffset() * 60000;
    int dstOffset = _clientInfo.getDaylightSavingsTimeOffset() * 60000;
    int dstBegins = _clientInfo.getDayOfYearDaylightSavingsTimeBegins();
    int dstEnds = _clientInfo.getDayOfYearDaylightSavingsTimeEnds();
    setTimeZone(new UnspecifiedTimeZone(rawOffset, dstOffset, dstBegins, dstEnds));

    // The subclass's init() runs with locale, time zone and size already set; a later setUser may
    // still replace the time zone.
    init();

    addStyle(getWebEngine().name());
  }

  protected Locale getDefaultLocale()
  {
    return LocaleUtil.getDefaultLocale(getParameter("locale"), getHeader(HttpHeader.ACCEPT_LANGUAGE));
  }

  protected TimeZone getDefaultTimeZone(TimeZone timeZone)
  {
    // if somehow the time zone is still null, use GMT_ZONE
    if (timeZone == null)
    {
      timeZone = TimeZone.GMT_ZONE;
    }

    // Skipped when the browser zone is ignored or no client information exists yet; the configured
    // zone is then returned as it is.
    if (!_ignoreBrowserTimeZone && (_clientInfo != null))
    {
      // the browser reports the offset with the opposite sign, so negate it
      int browserTimeZoneOffset = -1 * _clientInfo.getTimezoneOffset();

      // get time zone offset in minutes
      int configuredTimeZoneOffset = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60;

      // Both values are minutes east of UTC at this moment. A configured UTC+1 gives 60, so a
      // browser at UTC+2 (120) differs, and a zone built from the browser's figures is used
      // instead.
      if (browserTimeZoneOffset != configuredTimeZoneOffset)
      {
        int rawOffset = (browserTimeZoneOffset * 60 * 1000);
        // While DST is in effect, the DST offset is added away from zero. A browser offset of 120
        // minutes with a 60-minute shift gives 7,200,000 + 3,600,000 = 10,800,000 ms, and -300
        // minutes gives -18,000,000 - 3,600,000 = -21,600,000 ms.
        if (_clientInfo.isDaylightSavingsTimeInEffect())
        {
          if (rawOffset < 0)
          {
            rawOffset -= (_clientInfo.getDaylightSavingsTimeOffset() * 60 * 1000);
          }
          else
          {
            rawOffset += (_clientInfo.getDaylightSavingsTimeOffset() * 60 * 1000);
          }
        }

        UnspecifiedTimeZone unspecifiedTimeZone = new UnspecifiedTimeZone(
          rawOffset,
          _clientInfo.getDaylightSavingsTimeOffset() * 60 * 1000,
          _clientInfo.getDayOfYearDaylightSavingsTimeBegins(),
          _clientInfo.getDayOfYearDaylightSavingsTimeEnds());

        s_log.warn("Browser time zone offset (" + (rawOffset / 1000 / 60) + ") does not agree with " +
          "configured time zone offset (" + (timeZone.getRawOffset() / 1000 / 60) +
          "); will use unspecified " + "time zone " + unspecifiedTimeZone);
        timeZone = unspecifiedTimeZone;
      }
    }
    return timeZone;
  }

  public String getURL()
  {
    return getURL(false);
  }

  public String getURL(boolean includeParameters)
  {
    return getURL(includeParameters, true);
  }

  public String getURL(boolean includeParameters, boolean includeFragment)
  {
    // Before init there is no ClientInfo, so the URL is rebuilt from the servlet request: its URI
    // plus, if asked, name=value pairs joined by &, for example "/app?a=1&b=2". Values are
    // appended as they stand, and because they come from a HashMap their order is not fixed.
    if (_clientInfo == null)
    {
      if (includeParameters)
      {
        StringBuffer url = new StringBuffer();
        url.append(WebAppContext.currentWebAppContext().getRequest().getRequestURI());
        Map<String, String> parameters = getParameters();
        if (parameters != null && !parameters.isEmpty())
        {
          url.append("?");
          int paramNum = 0;
          for (String param : parameters.keySet())
          {
            String value = parameters.get(param);
            if (paramNum > 0)
            {
              url.append("&");
            }
            url.append(param);
            url.append("=");
            url.append(value);
            paramNum++;
          }
        }
        return url.toString();
      }
      return WebAppContext.currentWebAppContext().getRequest().getRequestURI();
    }

    return _clientInfo.getURL(includeParameters, includeFragment);
  }

  public String getParameter(String name)
  {
    return getParameters().get(name);
  }

  public String[] getParameterValues(String name)
  {
    // After init, ClientInfo offers only one value per name, wrapped in a one-element array;
    // before init, the servlet request can return several values. Null means the name is absent.
    if (_clientInfo != null)
    {
      String value = _clientInfo.getParameter(name);
      if (value != null)
      {
        return new String[] { value };
      }
    }
    else
    {
      Context ctx = Context.currentContext();
      if (ctx instanceof WebAppContext)
      {
        HttpServletRequest request = ((WebAppContext)ctx).getRequest();
        return request.getParameterValues(name);
      }
    }
    return null;
  }

  public Map<String, String> getParameters()
  {
    // After init, the ClientInfo map is returned directly. Before init, a new map is built from
    // the request, keeping only the first value of each parameter.
    if (_clientInfo != null)
    {
      return _clientInfo.getParameters();
    }

    Context ctx = Context.currentContext();
    Map<String, String> parameters = new HashMap<String, String>();
    if (ctx instanceof WebAppContext)
    {
      HttpServletRequest request = ((WebAppContext)ctx).getRequest();
      Enumeration<String> paramNames = request.getParameterNames();
      while (paramNames.hasMoreElements())
      {
        String paramName = paramNames.nextElement();
        parameters.put(paramName, request.getParameter(paramName));
      }
    }

    return parameters;
  }

  public static boolean shouldTrackChanges()
  {
    Boolean trackChanges = s_trackChanges.get();
    // An unset flag on this thread counts as false.
    if (trackChanges == null)
    {
      return false;
    }

    return trackChanges;
  }

  public static void setTrackChanges(boolean trackChanges)
  {
    s_trackChanges.set(trackChanges);
  }

  public Locale getLocale()
  {
    return _locale;
  }

  public void setLocale(Locale locale)
  {
    _locale = locale;
    // Besides the page field, the locale is pushed into the thread's Context, and the locale style
    // sheet is swapped to match it.
    Context.currentContext().setLocale(locale);
    if (locale == null)
    {
      set(Property.LANGUAGE, null);
      set(Property.LOCALE, null);
      setMisc("localeDefn", null);
      removeLocaleStyleSheet();
    }
    else
    {
      set(Property.LANGUAGE, locale.getLanguage());
      set(Property.LOCALE, locale.toString());
      addLocaleStyleSheet();
    }
    // Always rebuilt, since every text in the client message map depends on the locale.
    initClientMessages();
  }

  private void initClientMessages()
  {
    // Builds the strings the client displays on its own, keyed by ClientMessage keys. The wait and
    // unsaved-changes texts come from the page's configurable values rather than from fixed
    // messages.
    Map<String, String> clientMsgs = new HashMap<String, String>();
    addMessage(clientMsgs, ClientMessage.A_SYSTEM_ERROR_HAS_OCCURRED, UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate());
    addMessage(clientMsgs, ClientMessage.DATE_BOX_ICON_TOOLTIP, UIMessages.DATE_BOX_ICON_TOOLTIP.translate());
    addMessage(clientMsgs, ClientMessage.LOADING, UIMessages.LOADING.translate());
    addMessage(clientMsgs, ClientMessage.NETWORK_ERROR, UIMessages.NETWORK_ERROR.translate());
    addMessage(clientMsgs, ClientMessage.OK, UIMessages.OK.translate());
    addMessage(clientMsgs, ClientMessage.ONE_SELECTION, UIMessages.ONE_SELECTION.translate());
    addMessage(clientMsgs, ClientMessage.PLEASE_WAIT, StringUtil.toString(_serverActivityDelayMessage));
    addMessage(clientMsgs, ClientMessage.SESSION_HAS_EXPIRED, UIMessages.SESSION_HAS_EXPIRED.translate());
    addMessage(clientMsgs, ClientMessage.SESSION_HAS_EXPIRED_DESCRIPTION, UIMessages.SESSION_HAS_EXPIRED_DESCRIPTION.translate());
    addMessage(clientMsgs, ClientMessage.SYSTEM_ERROR, UIMessages.SYSTEM_ERROR.translate());
    addMessage(clientMsgs, ClientMessage.TODAY, UIMessages.TODAY.translate());
    addMessage(clientMsgs, ClientMessage.X_ROWS, UIMessages.X_ROWS.translate());
    addMessage(clientMsgs, ClientMessage.X_SELECTIONS, UIMessages.X_SELECTIONS.translate());
    addMessage(clientMsgs, ClientMessage.YOU_HAVE_UNSAVED_CHANGES, StringUtil.toString(_customUnsavedChangesMessage));

    // Digits 0 to 9 are stored under the keys "0" to "9", formatted with the locale's integer
    // format.
    Format format = Context.currentContext().getIntegerFormat();
    for (int i = 0; i <= 9; i++)
    {
      clientMsgs.put("" + i, format.format(i));
    }

    SimpleDateFormat dayFormat;
    if (_locale == null)
    {
      dayFormat = new SimpleDateFormat("E");
    }
    else
    {
      dayFormat = new SimpleDateFormat("E", _locale);
    }
    // The Calendar is cleared so only the reference date is set. From it, the loop walks forward
    // to each DAY_OF_WEEK value 1 to 7, where Calendar numbers Sunday as 1, so the keys run from
    // day:1 for Sunday to day:7 for Saturday. Each step only moves forward, so two weeks always
    // suffice.
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2014, 0, 1); // Arbitrary reference date
    for (int i = 1; i <= 7; i++)
    {
      while (cal.get(Calendar.DAY_OF_WEEK) != i)
      {
        cal.add(Calendar.DATE, 1);
      }
      String day = dayFormat.format(cal.getTime());
      String initial = day;
      // Names longer than one character are cut to one: the first character, so "Mon" gives "M",
      // except for locales whose ISO3 language is zho, which take the last character.
      if (day.length() > 1)
      {
        String iso3Language = null;
        try
        {
          // _locale may be null here
          iso3Language = _locale.getISO3Language();
        }
        catch (Throwable t)
        {
          // A null locale throws inside the try and lands here, so the empty language code leads
          // to the first-character branch.
          iso3Language = "";
        }
        if (_locale != null && iso3Language.equals("zho"))
        {
          initial = day.substring(day.length() - 1);
        }
        else
        {
          initial = day.substring(0, 1);
        }
      }

      clientMsgs.put("day:" + i, initial);
    }

    SimpleDateFormat monthFormat;
    if (_locale == null)
    {
      monthFormat = new SimpleDateFormat("MMMM");
    }
    else
    {
      monthFormat = new SimpleDateFormat("MMMM", _locale);
    }
    // Full month names are keyed month:0 to month:11, following Calendar's zero-based months, each
    // taken on the first day of its month.
    for (int i = 0; i <= 11; i++)
    {
      cal.set(2014, i, 1);
      clientMsgs.put("month:" + i, monthFormat.format(cal.getTime()));
    }

    set(Property.CLIENT_MESSAGES, clientMsgs);
  }

  private static void addMessage(Map<String, String> clientMsgs, ClientMessage clientMsg, Object msg)
  {
    clientMsgs.put(clientMsg.getKey(), StringUtil.toString(msg));
  }

  public Format getDateFormat(boolean includeTime)
  {
    // Both formats come from the thread's Context, so they follow whatever locale and time zone
    // setLocale and setTimeZone pushed there.
    if (includeTime)
    {
      return Context.currentContext().getDateTimeFormat(DateStyle.MEDIUM, TimeStyle.MEDIUM);
    }

    return Context.currentContext().getDateFormat(DateStyle.MEDIUM);
  }

  public void setBaseCurrency(Currency baseCurrency)
  {
    _baseCurrency = baseCurrency;
    Context.currentContext().setBaseCurrency(baseCurrency);
  }

  public Currency getBaseCurrency()
  {
    return _baseCurrency;
  }

  /**
   * This page is responsible for dispatching messages to the controller components based on the "component id," which
   * is unique to the page.
   * <p>
   * 
   * @param clientUpdates those updates that came from the client
   * @param event the event that may have occurred
   */
  public synchronized ArrayList<ComponentUpdate> fireEvent(List<ComponentUpdate> clientUpdates, ComponentEvent event)
  {
    // mark that the page has been accessed
    updateLastAccess();

    // GET_UPDATES and PROPERTY_CHANGED are background traffic; every other event type counts as
    // user activity and refreshes the inactivity clock.
    switch (event.getType())
    {
      case GET_UPDATES:
      case PROPERTY_CHANGED:
        // do nothing
        break;

      default:
        updateLastInteractiveAccess();
        break;
    }

    // From here until the finally block, property changes on this thread are recorded as updates
    // to send back to the client.
    setTrackChanges(true);

    // Captured before dispatch, so an upload started by this very event is not cancelled below.
    boolean uploadInProgress = _fileUploadInProgress != null;
    boolean systemErrorOccurred = false;
    try
    {
      // The id lookup covers the page and all its descendants as they stand now.
      Map<String, Component> map = getComponentMap();

      for (ComponentUpdate clientUpdate : clientUpdates)
      {
        // Ids that no longer resolve are skipped with a warning instead of failing the whole
        // request.
        Component c = map.get(clientUpdate.getId());
        if (c == null)
        {
          s_log.warn("Could not find component " + clientUpdate.getId() + "!");
          continue;
        }

        for (Property property : clientUpdate.getProperties())
        {
          // Client values are applied with the third argument false, and the component id is never
          // overwritten.
          if (property != Property.COMPONENT_ID)
          {
            Object value = ValueUtil.toNative(property, clientUpdate.getValue(property));
            c.set(property, value, false);
          }
        }
      }

      // isValid may veto the event, but the client values applied above are kept even then.
      Component target = EventUtil.getComponent(map, event);
      if (isValid(event, target))
      {
        // client-position components as necessary
        switch (event.getType())
        {
          case PROPERTY_CHANGED:
          case COMPONENT_DROPPED:
          {
            break;
          }

          // For a reposition, the client's coordinates become both the recorded client position
          // and the LEFT and TOP properties, which are set untracked.
          case COMPONENT_REPOSITIONED:
          {
            target.setClientLeft(event.getLeft());
            target.setClientTop(event.getTop());
            target.set(Property.LEFT, event.getLeft(), false);
            target.set(Property.TOP, event.getTop(), false);
            break;
          }

          // Only the page's own resize updates its stored WIDTH and HEIGHT. Resize events of other
          // components change nothing here but are still dispatched to them below.
          case COMPONENT_RESIZED:
          {
            if (target == this)
            {
              set(Property.WIDTH, new Extent(event.getWidth()), false);
              set(Property.HEIGHT, new Extent(event.getHeight()), false);
            }
            break;
          }

          // Any other event refreshes the target's recorded position and rendered size from the
          // event.
          default:
          {
            if (target != null)
            {
              target.setClientLeft(event.getLeft());
              target.setClientTop(event.getTop());
              target.setRenderedWidth(event.getWidth());
              target.setRenderedHeight(event.getHeight());
            }
            break;
          }
        }

        // An event elsewhere can end the edit mode of table cells: each other InternalTable whose
        // focused cell is being edited saves and reverts it when shouldSaveAndRevert agrees.
        for (Component c : map.values())
        {
          if ((c instanceof InternalTable) && (target != c))
          {
            InternalTable.Cell cell = ((InternalTable)c).getFocusedCell();
            if ((cell != null) && cell.isEditMode() && shouldSaveAndRevert((InternalTable)c, cell, target))
            {
              ((InternalTable)c).saveAndRevertCellsInEditMode();
            }
          }
        }

        // Focus is updated before dispatch, so the target's listeners already see the new focus.
        updateFocus(event, map, target);

        if (target != null)
        {
          target.fireEvent(event);
        }
      }
    }
    catch (Throwable t)
    {
      // Any failure becomes an error dialog. The flag stops a second dialog if gathering updates
      // fails as well.
      handleError(t);
      systemErrorOccurred = true;
    }
    finally
    {
      // An upload that was in progress before this event, and whose component is no longer
      // showing, is cancelled, except on GET_UPDATES requests.
      if (uploadInProgress && (_fileUploadInProgress != null) &&
        !_fileUploadInProgress.isShowing() && (event.getType() != EventType.GET_UPDATES))
      {
        _fileUploadInProgress.setCancelled();
        _fileUploadInProgress = null;
      }

      // Each processed request bumps the serial number, and the page state is saved while tracking
      // is still on.
      incrementSerialNumber();

      save();
      setTrackChanges(false);
    }

    ArrayList<ComponentUpdate> updates = null;
    try
    {
      // If gathering updates fails, an error dialog is created with tracking on and the updates
      // are gathered again so the dialog reaches the client. After an earlier failure, the error
      // is only logged and null is returned.
      updates = getServerUpdates();
    }
    catch (Throwable t)
    {
      if (systemErrorOccurred)
      {
        s_log.error(t);
      }
      else
      {
        setTrackChanges(true);
        handleError(t);
        setTrackChanges(false);
        updates = getServerUpdates();
      }
    }

    return updates;
  }

  private static boolean shouldSaveAndRevert(InternalTable table, InternalTable.Cell cell, Component target)
  {
    // No target, meaning focus moved to nothing, always ends editing.
    if (target == null)
    {
      return true;
    }
    // Climbs to the nearest Page or Window above both the table and the target; an event in a
    // different window or dialog leaves the cell in edit mode.
    Component tableParent = table.getParent();
    while ((tableParent != null) && !(tableParent instanceof Page) && !(tableParent instanceof Window))
    {
      tableParent = tableParent.getParent();
    }

    Component targetParent = target.getParent();
    while ((targetParent != null) && !(targetParent instanceof Page) && !(targetParent instanceof Window))
    {
      targetParent = targetParent.getParent();
    }

    // Within the same container, editing ends unless the event comes from the cell editor itself
    // or from something inside it.
    if (tableParent == targetParent)
    {
      Component editor = cell.getComponent();
      if ((editor != null) && (editor != target) && !editor.contains(target, true))
      {
        return true;
      }
    }

    return false;
  }

  protected void handleError(Throwable t)
  {
    s_log.error(t);
    // Overridable. The default logs the error and opens a generic error dialog, which the tracking
    // in fireEvent carries to the client.
    new ErrorDialog(UIMessages.ERROR.translate(), UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate()).setVisible(true);
  }

  private boolean isValid(ComponentEvent e, Component c)
  {
    boolean valid = true;

    // A null target is accepted only for FOCUS_CHANGED, meaning focus lost to nothing; other
    // events for unresolved components are dropped.
    if (c == null)
    {
      if (e.getType() != EventType.FOCUS_CHANGED)
      {
        valid = false;
      }

      // valid as long as the intent was not to "lose focus"
    }
    else
    {
      // Only actions and value changes require the target and every ancestor to be enabled and
      // visible; all other event types pass.
      switch (e.getType())
      {
        case ACTION_PERFORMED:
        case VALUE_CHANGED:
        {
          // make sure all ancestors of the component are also enabled and visible
          Component parent = c;
          while (parent != null)
          {
            if (!parent.isEnabled() || !parent.isVisible())
            {
              // A disabled or hidden Page ancestor is corrected instead of blocking the event.
              if (parent instanceof Page)
              {
                // force the page itself to be enabled and visible
                parent.setEnabled(true);
                parent.setVisible(true);
                s_log.warn("Received event for a supposedly not-shown Page; correcting the Page's visibility to visible.");
                break;
              }

              if (parent == c)
              {
                s_log.error(LogMessages.ATTEMPT_TO_FIRE_EVENT_ON_DISABLED_OR_INVISIBLE_COMPONENT.args(e.getType(), c));
              }
              else
              {
                s_log.error(LogMessages.ATTEMPT_TO_FIRE_EVENT_ON_CHILD_OF_DISABLED_OR_INVISIBLE_COMPONENT
                  .args(e.getType(), c, parent));
              }
              valid = false;
              break;
            }

            parent = parent.getParent();
          }
        }
      }
    }

    return valid;
  }

  private void updateFocus(ComponentEvent e, Map<String, Component> map, Component eventSource)
  {
    // The previous focus is remembered even when the focus does not change.
    _previousFocus = _focus;

    // FOCUS_CHANGED names the newly focused component as its source. Other events carry the
    // client's current focus id, which may no longer resolve and then gives null.
    if (e.getType() == EventType.FOCUS_CHANGED)
    {
      _focus = eventSource;
    }
    else
    {
      _focus = map.get(e.getFocusId());
    }

    // fire events
    if (_previousFocus != _focus)
    {
      // Focus-lost fires only when the old component has focus listeners, while focus-gained fires
      // on any non-null new focus.
      if ((_previousFocus != null) && _previousFocus.hasListeners(EventType.FOCUS_CHANGED))
      {
        _previousFocus.fireFocusLost();
      }

      if (_focus != null)
      {
        _focus.fireFocusGained();
      }
    }
  }

  @Override
  public void fireEvent(ComponentEvent e)
  {
    // Page-level events are handled here, and everything else goes to Component's handling.
    // FRAGMENT_CHANGED carries the new fragment as a StringValue, and KEY_PRESSED goes through
    // KeyPressedSupport only if a key listener was ever registered.
    switch (e.getType())
    {
      case COMPONENT_RESIZED:
      {
        fireComponentResized(e.getWidth(), e.getHeight());
        break;
      }

      case FRAGMENT_CHANGED:
      {
        String fragment = ((StringValue)e.getEventData()).get();
        fireFragmentChanged(fragment);
        break;
      }
      
      case KEY_PRESSED:
      {
        if (_keyPressedSupport != null)
        {
          _keyPressedSupport.fireKeyPressed(e);
        }
        break;
      }

      default:
      {
        super.fireEvent(e);
        break;
      }
    }
  }

  public synchronized Data getData(DataRequest request)
    throws ServiceException
  {
    // The reply container is chosen by request type before the source is looked up, so a missing
    // source still gets a well-formed empty reply.
    Data data = null;

    switch (request.getType())
    {
      case CHILDREN:
      {
        data = Data.createChildrenData(request.getParentKey());
        break;
      }

      default:
      {
        data = Data.createDefaultData();
        break;
      }
    }

    Component dataSource = getComponent(request.getDataSourceId());
    if (dataSource == null)
    {
      // the requested data source is no longer part of this page
      s_log.warn(LogMessages.DATA_SOURCE_NOT_FOUND.args(request.getDataSourceId()));
      return data;
    }

    // Fetching may change component properties, so tracking is on and those changes are returned
    // with the data.
    setTrackChanges(true);
    try
    {
      // Tables and charts add rows to the reply. A DataPanel adds no rows here; whatever its fetch
      // changes is returned through the server updates appended below.
      if (dataSource instanceof InternalTable)
      {
        addDataFromTable(request, data, (InternalTable)dataSource);
      }
      else if (dataSource instanceof DataPanel)
      {
        ((DataPanel)dataSource).fetch();
      }
      else if (dataSource instanceof Chart)
      {
        addDataFromChart(data, (Chart)dataSource);
      }
      else
      {
        s_log.error(LogMessages.UNRECOGNIZED_DATA_SOURCE.args(dataSource.getClass().getName()));
        // Unknown source types fail the request; the last argument passes whether the current
        // session is authenticated.
        throw new ServiceException(
          UIMessages.SYSTEM_ERROR.translate(),
          UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate(),
          3,
          Session.currentSession().isAuthenticated());
      }
    }
    catch (ServiceException e)
    {
      // Service and runtime exceptions pass through unchanged; only checked throwables are wrapped
      // in BaseRuntimeException.
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      throw new BaseRuntimeException(t);
    }
    finally
    {
      save();
      setTrackChanges(false);
    }

    // Updates from the whole page, not only from the data source, travel with the reply.
    for (ComponentUpdate serverUpdate : getServerUpdates(this))
    {
      data.addServerUpdate(serverUpdate);
    }

    return data;
  }

  private void addDataFromTable(DataRequest request, Data data, InternalTable table)
    throws BaseException
  {
    TableData tableData = null;
    // CHILDREN fetches under the requested parent key, KEYS fetches the listed keys, and any other
    // type does a plain fetch.
    switch (request.getType())
    {
      case CHILDREN:
      {
        tableData = table.fetchChildren(request.getParentKey());
        break;
      }

      case KEYS:
      {
        tableData = table.fetchKeys(request.getKeys());
        break;
      }

      default:
      {
        tableData = table.fetch();
        break;
      }
    }

    List<TableColumn> columns = table.getColumns();
    // Expandable tables send a LEAF flag for tree rows and inline, recursively through
    // embedChildren, any children that were already fetched.
    if (table.isExpandable())
    {
      for (TableRow row : tableData.getRows())
      {
        ComponentValues rowValues = createComponentValues(table, row, columns);
        if (row instanceof TreeTableRow)
        {
          rowValues.set(Property.LEAF, ((TreeTableRow)row).isLeaf());
          if (table.childrenFetched(row.getKey()))
          {
            embedChildren(table, (TreeTableRow)row, columns, rowValues);
          }
        }
        data.addRow(rowValues);
      }
    }
    else
    {
      for (TableRow row : tableData.getRows())
      {
        data.addRow(createComponentValues(table, row, columns));
      }
    }
  }
  
  private void addDataFromChart(Data data, Chart chart)
    throws BaseException
  {
    // Charts reuse the table fetch result but send only the chart columns plus an optional color.
    TableData tableData = chart.fetch();

    List<ChartColumn> columns = chart.getColumns();
    for (TableRow row : tableData.getRows())
    {
      data.addRow(createComponentValuesForChart(row, columns));
    }
  }

  private static void embedChildren(InternalTable table, TreeTableRow row, List<TableColumn> columns,
    ComponentValues rowValues)
  {
    // save ordered set of children with children pointing to parent
    String parentKey = row.getKey();
    // EXPANDED mirrors the table's state for the parent key, and leaf rows stop here with no
    // COMPONENTS entry.
    rowValues.set(Property.EXPANDED, table.isExpanded(parentKey));
    if (!row.isLeaf())
    {
      ArrayList<Value> childrenValues = new ArrayList<Value>();
      for (TableRow child : row.getChildren())
      {
        // Each child is cached and linked to its parent key, so later requests by key can find it.
        table.cacheRow(child);

        String childKey = child.getKey();
        table.trackChild(parentKey, childKey);

        ComponentValues childRowValues = createComponentValues(table, child, columns);
        if (child instanceof TreeTableRow)
        {
          childRowValues.set(Property.LEAF, ((TreeTableRow)child).isLeaf());
          // Recursion goes only as deep as children were already fetched; unfetched grandchildren
          // are left for a later CHILDREN request.
          if (table.childrenFetched(childKey))
          {
            embedChildren(table, (TreeTableRow)child, columns, childRowValues);
          }
        }
        childrenValues.add(childRowValues);
      }
      rowValues.set(Property.COMPONENTS, new ArrayListValue(childrenValues));
    }
  }

  private static ComponentValues createComponentValues(InternalTable table, TableRow row,
    List<TableColumn> columns)
  {
    // Caching is up to the table. When it is on, the row, and any Component rendered in its cells,
    // can later be found again.
    boolean cacheRows = table.shouldCacheRows();
    if (cacheRows)
    {
      table.cacheRow(row);
    }

    ComponentValues values = null;
    String key = row.getKey();
    // A row backed by a component sends that component's own values. Other rows become NVC value
    // sets holding the row style and one entry per non-null column value.
    if (row instanceof ComponentTableRow)
    {
      values = ((ComponentTableRow)row).getComponent().toValues();
    }
    else
    {
      values = new ComponentValues(key, ComponentType.NVC);
      values.set(Property.STYLE, table.getStyle(row));
      for (TableColumn column : columns)
      {
        Object value = table.getValue(row, column);
        if (value instanceof Component && cacheRows)
        {
          // the user has defined a custom renderer and we are rendering Components into each table
          // cell...we want to be able to look up the component in the backing cache that corresponds
          // to the component that the class rendered in each cell
          table.cacheCustomComponent(row, column, (Component)value);
        }

        if (value != null)
        {
          // An editing field in any row marks its whole column EDITABLE, and nothing here resets
          // that.
          if (value instanceof Field)
          {
            Field< ? > field = (Field< ? >)value;
            if (field.getMode() == FormMode.EDIT)
            {
              column.set(Property.EDITABLE, true);
            }
          }

          values.set(column.getName(), ValueUtil.toValue(value));
        }
      }
    }
    // KEY is set last, so it holds the row key even if a component's values carried another one.
    values.set(Property.KEY, key);

    return values;
  }
  
  private static ComponentValues createComponentValuesForChart(TableRow row,
    List<ChartColumn> columns)
  {
    String key = row.getKey();

    ComponentValues values = new ComponentValues(key, ComponentType.NVC);
    
    for (ChartColumn column : columns)
    {
      Object value = row.getValue(column.getName());

      if (value != null)
      {
        values.set(column.getName(), ValueUtil.toValue(value));
      }
    }
    
    // "color" is read outside the column list and must be a Color when present; it is copied only
    // if it is non-null.
    Color color = (Color)row.getValue("color");
    if (color != null)
    {
      values.set("color", ValueUtil.toValue(color));
    }
    
    values.set(Property.KEY, key);

    return values;
  }

  public ArrayList<ComponentUpdate> getServerUpdates()
  {
    // Component and polling updates come first, from getServerUpdates(this).
    ArrayList<ComponentUpdate> updates = getServerUpdates(this);

    if (!_additionalUpdates.isEmpty())
    {
      if (updates == null)
      {
        updates = new ArrayList<ComponentUpdate>();
      }

      // Extra updates from addElement are inserted at the front in their original order: with A
      // and B queued, they take positions 0 and 1, ahead of all component updates. The list is
      // then emptied.
      int i = 0;
      for (ComponentUpdate update : _additionalUpdates)
      {
        updates.add(i, update);
        i++;
      }

      _additionalUpdates.clear();
    }

    // do focus commands last so that they can take component updates into account
    if (_focusCommandQueued)
    {
      // The focus command targets the rendered component of the focus (Composite.getRendered), and
      // the flag is cleared whether or not anything was focused.
      if (_focus != null)
      {
        FocusCommand cmd = new FocusCommand();
        cmd.setId(Composite.getRendered(_focus).getId());
        updates.add(cmd);    
      }

      _focusCommandQueued = false;
    }

    return updates;
  }

  public synchronized ArrayList<ComponentUpdate> getServerUpdates(Component root)
  {
    ArrayList<ComponentUpdate> serverUpdates = new ArrayList<ComponentUpdate>();

    // Collects the root's own updates, then those of all its descendants in getComponents(true)
    // order.
    List<ComponentUpdate> updates = root.getUpdates();
    if (updates != null)
    {
      serverUpdates.addAll(updates);
    }

    List<Component> children = root.getComponents(true);
    if (children != null)
    {
      for (Component child : children)
      {
        updates = child.getUpdates();
        if (updates != null)
        {
          serverUpdates.addAll(updates);
        }
      }
    }

    // startTasks may switch polling on or off. When the setting flips and polling is allowed
    // system-wide, the new value is added as an explicit POLLING_ENABLED update for the page.
    boolean pollingWasEnabled = isPollingEnabled();
    startTasks();
    boolean pollingNowEnabled = isPollingEnabled();
    if (pollingWasEnabled != pollingNowEnabled && com.ibm.tenx.core.System.isPollingEnabled())
    {
      serverUpdates.add(new ComponentUpdate(getId(), Property.POLLING_ENABLED, ValueUtil
        .toValue(pollingNowEnabled)));
    }

    // server updates will be sent back (if any)
    return serverUpdates;
  }

  public synchronized void startTasks()
  {
    if (_tasks != null)
    {
      // Copy the tasks in case they add more while we are running them
      List<Task> tasks = new ArrayList<Task>(_tasks);
      // Clearing _tasks before starting any thread means tasks scheduled meanwhile go into a new
      // list for the next call.
      _tasks = null;
      for (Task task : tasks)
      {
        TaskThread taskThread = new TaskThread(this, task);
        taskThread.start();
        if (_taskThreads == null)
        {
          _taskThreads = new ArrayList<TaskThread>();
        }
        _taskThreads.add(taskThread);
      }
    }

    pruneLiveComponents();

    // Polling stays on while any task thread is registered or any live component is showing, and
    // turns off when neither holds.
    boolean pollingEnabled = (_taskThreads != null) && !_taskThreads.isEmpty();

    if (!pollingEnabled)
    {
      for (Live live : _liveComponents)
      {
        if (((Component)live).isShowing())
        {
          pollingEnabled = true;
          break;
        }
      }
    }

    if ((isPollingEnabled() != pollingEnabled) && com.ibm.tenx.core.System.isPollingEnabled())
    {
      // polling is needed while tasks are running or live components are showing
      set(Property.POLLING_ENABLED, pollingEnabled, false, true);
    }
  }

  private void pruneLiveComponents()
  {
    if (!_liveComponents.isEmpty())
    {
      // A live component counts as gone when its id is no longer in the page's component map;
      // removal goes through the iterator so the set can be changed while it is walked.
      Map<String, Component> map = getComponentMap();

      Iterator<Live> liveComponents = _liveComponents.iterator();
      while (liveComponents.hasNext())
      {
        Live live = liveComponents.next();
        if (!map.containsKey(((Component)live).getId()))
        {
          liveComponents.remove();
        }
      }
    }
  }

  public Component getWindowContainer()
  {
    return _windowContainer;
  }

  public List<Window> getOpenWindows()
  {
    List<Window> windows = new ArrayList<Window>();
    // Only direct children of the window container count; windows nested deeper are not listed.
    List<Component> components = getWindowContainer().getComponents();
    if (components != null)
    {
      for (Component c : components)
      {
        if (c instanceof Window)
        {
          windows.add((Window)c);
        }
      }
    }
    return windows;
  }

  public void setCookie(Cookie cookie)
  {
    // Added to the current response; null is ignored.
    if (cookie != null)
    {
      HttpServletResponse response = WebAppContext.currentWebAppContext().getResponse();
      response.addCookie(cookie);
    }
  }

  public boolean isSingleton()
  {
    return _singleton;
  }

  public void setSingleton(boolean singleton)
  {
    _singleton = singleton;
  }

  public void sendRedirect(URL url)
  {
    // The URL variant navigates with a null target and the String variant with "_top";
    // getRedirectCommand treats both as a redirect.
    open(url, null, null);
  }

  @Deprecated
  public void sendRedirect(String url)
  {
    open(url, "_top", null);
  }

  public void open(URL url)
  {
    open(url.toExternalForm(), null, null);
  }

  public void open(URL url, String target)
  {
    open(url.toExternalForm(), target, null);
  }

  public void open(URL url, String target, String features)
  {
    open(url.toExternalForm(), target, features);
  }

  public void open(String url)
  {
    open(url, null, null);
  }

  public void open(String url, String target)
  {
    open(url, target, null);
  }

  public void open(String url, String target, String features)
  {
    // Every open variant only queues a NavigationCommand for the client; nothing navigates on the
    // server.
    queue(new NavigationCommand(url, target, features));
  }

  public static Page currentPage()
  {
    // Each call without a bound page creates a new throwaway MyPage. It is not stored, so two such
    // calls return different objects.
    Page page = s_pages.get();
    if (page == null)
    {
      // create dummy page for use with to/from values
      return new MyPage();
    }

    return page;
  }

  public static boolean currentPageSet()
  {
    return s_pages.get() != null;
  }

  public static void setCurrentPage(Page page)
  {
    s_pages.set(page);
  }

  public static void clear()
  {
    s_pages.set(null);
  }

  public ComponentEvent getCurrentEvent()
  {
    return _currentEvent;
  }

  public void setCurrentEvent(ComponentEvent currentEvent)
  {
    _currentEvent = currentEvent;
  }

  @Override
  @Deprecated
  public boolean isMobile()
  {
    return isMobileDevice();
  }

  @Override
  @Deprecated
  public boolean isMobileDevice()
  {
    return false;
  }

  @Override
  @Deprecated
  public boolean isMobileApp()
  {
    return false;
  }

  @Deprecated
  public ApplicationSecurityManager getSecurityManager()
  {
    return _secMgr;
  }

  /**
   * Return whether or not the current user is granted the given Grantable object.
   * 
   * @param grantable
   * @return
   */
  @Deprecated
  public boolean isGranted(Grantable grantable)
  {
    if (_secMgr == null)
    {
      // no security manager; everything is granted
      return true;
    }

    // use security manager if one has been set
    return _secMgr.isGranted(grantable);
  }

  public void setPollingEnabled(boolean enabled)
  {
    // When polling is disabled system-wide, the call is ignored and the property keeps its value.
    if (com.ibm.tenx.core.System.isPollingEnabled())
    {
      set(Property.POLLING_ENABLED, enabled);
    }
  }

  public boolean isPollingEnabled()
  {
    return getBoolean(Property.POLLING_ENABLED);
  }

  public void setPollingInterval(long interval)
  {
    set(Property.POLLING_INTERVAL, interval);
  }

  public long getPollingInterval()
  {
    return getLong(Property.POLLING_INTERVAL);
  }

  public synchronized boolean isDormant()
  {
    boolean dormant = false;

    // Checks run in order: explicit disposal, then an expired delayed dispose, then, unless a
    // reload is pending, polling silence and finally inactivity.
    if (_disposed)
    {
      dormant = true;
      s_log.debug("determined " + getId() + " is dormant due to explicit disposal");
    }
    else if ((_disposeAfter != null) &&
      _disposeAfter.before(new Date()))
    {
      dormant = true;
      s_log.debug("determined " + getId() + " is dormant due to " +
        "\"dispose after\" setting");
    }
    else
    {
      if (!_reloadRequested)
      {
        if (isPollingEnabled() && isVisible() && _pollingDormantFactor > 0)
        {
          // if track changes is true at this point, the page is still processing a request
          if ((s_trackChanges.get() == null) || !s_trackChanges.get())
          {
            // determine whether the page has not been accessed within _pollingDormantFactor times
            // the polling interval
            long sinceLastAccessMs = System.currentTimeMillis() - _lastAccess.getTime();
            // The allowed silence scales with the interval: a 5000 ms interval and the default
            // factor of 10 allow 50,000 ms without a request.
            dormant = sinceLastAccessMs > (getPollingInterval() * _pollingDormantFactor);
            if (dormant)
            {
              s_log.debug("determined " + getId() + " is dormant due to polling enabled without " +
                "a recent poll " + "(polling interval is " + (getPollingInterval() / 1000) +
                " seconds; page has not been accessed in " + (sinceLastAccessMs / 1000) + " seconds)");
            }
          }
        }

        // a session timeout that is not positive never makes the page dormant
        if (!dormant && (getSessionTimeout() > 0))
        {
          // make sure page has not been inactive for more than its inactivity timeout
          dormant = (System.currentTimeMillis() - _lastInteractiveAccess.getTime()) / 1000 >= getSessionTimeout();
          // The comparison above uses whole elapsed seconds, so with an 1800-second timeout,
          // 1799.9 s of idleness is still active and 1800 s is dormant.
          if (dormant)
          {
            s_log.debug("determined " + getId() + " is dormant due to inactivity");
          }
        }
      }
    }

    return dormant;
  }

  protected void setPollingDormantFactor(int pollingDormantFactor)
  {
    _pollingDormantFactor = pollingDormantFactor;
  }

  public Map<String, Component> getComponentMap()
  {
    // A fresh map on every call, keyed by component id, with the page mapped too; a later
    // duplicate id would replace an earlier one.
    HashMap<String, Component> componentMap = new HashMap<String, Component>();
    componentMap.put(getId(), this);
    List<Component> components = getComponents(true);
    if (components != null)
    {
      for (Component c : components)
      {
        componentMap.put(c.getId(), c);
      }
    }
    return componentMap;
  }

  public void queue(TestDriver testDriver)
  {
    set(Property.TEST_DRIVER, testDriver);
  }

  public Clipboard getClipboard()
  {
    if (_clipboard == null)
    {
      _clipboard = new Clipboard();
    }

    return _clipboard;
  }

  public ClientInfo getClientInfo()
  {
    return _clientInfo;
  }

  public static void addClientFeatureToCheck(ClientFeature feature)
  {
    if (!s_clientFeaturesToCheck.contains(feature))
    {
      s_clientFeaturesToCheck.add(feature);
    }
  }

  public static ArrayList<ClientFeature> getFeaturesToCheck()
  {
    return s_clientFeaturesToCheck;
  }

  public void add(Component c)
  {
    // Regular content goes through setContent; only windows, popups, acknowledgements and custom
    // elements may be added directly.
    if (!(c instanceof Window) && !(c instanceof PopupPanel) && !(c instanceof Acknowledgement) &&
      !(c instanceof CustomElement))
    {
      throw new UnsupportedOperationException("Page content should be set via setContent!");
    }

    if (getWindowContainer() == this)
    {
      addElement(Property.COMPONENTS, c);
    }
    else
    {
      getWindowContainer().addElement(Property.COMPONENTS, c);
    }
  }

  public long getNextComponentId()
  {
    // Returns the current value and then increments it, so the first id is 0.
    return _lastId++;
  }

  public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek)
  {
    _firstDayOfWeek = firstDayOfWeek;
    Context.currentContext().setFirstDayOfWeek(firstDayOfWeek);
  }

  public DayOfWeek getFirstDayOfWeek()
  {
    return _firstDayOfWeek;
  }

  /**
   * Set the time zone of the page and of the current context.
   */
  public void setTimeZone(TimeZone timeZone)
  {
    _timeZone = timeZone;
    Context.currentContext().setTimeZone(_timeZone);
  }

  public TimeZone getTimeZone()
  {
    return _timeZone;
  }

  public void updateContext()
  {
    // Copies every page setting into the thread's Context. For the tenant, the flow reverses when
    // the page has none, and the page adopts the context's tenant.
    Context ctx = Context.currentContext();
    ctx.setBaseCurrency(getBaseCurrency());
    ctx.setFirstDayOfWeek(getFirstDayOfWeek());
    ctx.setLocale(getLocale());
    ctx.setUser(getUser());
    ctx.setSecurityManager(getSecurityManager());
    ctx.setTimeZone(getTimeZone());

    Tenant tenant = getTenant();
    if (tenant != null)
    {
      ctx.setTenant(tenant);
    }
    else
    {
      _tenant = ctx.getTenant();
    }
  }

  public void updateFromContext()
  {
    Context ctx = Context.currentContext();

    // The reverse of updateContext: the page takes user, locale, tenant, time zone, first weekday
    // and currency from the Context, without rebuilding client messages or style sheets.
    _user = ctx.getUser();
    _locale = ctx.getLocale();
    _tenant = ctx.getTenant();
    setTenant(ctx.getTenant());
    _timeZone = ctx.getTimeZone();
    _firstDayOfWeek = ctx.getFirstDayOfWeek();
    _baseCurrency = ctx.getBaseCurrency();
  }

  public static Cookie[] getCookies()
  {
    return WebAppContext.currentWebAppContext().getCookies();
  }
  
  public void setProtocol(PageServlet.Protocol protocol)
  {
    set(Property.PROTOCOL, protocol);
  }

  public void setStyleSheets(StyleSheet... styleSheets)
  {
    List<StyleSheet> styleSheetList = new ArrayList<StyleSheet>();
    if (styleSheets != null)
    {
      for (StyleSheet styleSheet : styleSheets)
      {
        styleSheetList.add(styleSheet);
      }
    }

    setStyleSheets(styleSheetList);
  }
  
  /**
   * Remove current style sheets set on the page.
   */
  public void removeAllStyleSheets()
  {
    removeAll(Property.STYLE_SHEETS);
  }

  public void setStyleSheets(List<StyleSheet> styleSheets)
  {
    // Replaces all sheets, then adds the custom and locale sheets again so they stay after the
    // given ones.
    removeAllStyleSheets();
    if (styleSheets != null)
    {
      for (StyleSheet styleSheet : styleSheets)
      {
        addStyleSheet(styleSheet);
      }
    }
    addCustomStyleSheet();
    addLocaleStyleSheet();
  }

  public List<StyleSheet> getStyleSheets()
  {
    return (List<StyleSheet>)getList(Property.STYLE_SHEETS);
  }

  public void addStyleSheet(StyleSheet styleSheet)
  {
    addElement(Property.STYLE_SHEETS, styleSheet);
    
    // Unless defaults were set explicitly, the most recently added sheet that supplies defaults
    // decides what getStyleDefaults returns.
    if (!_styleDefaultsSetExplicitly)
    {
      StyleDefaults styleDefaults = styleSheet.getDefaults();
      if (styleDefaults != null)
      {
        setStyleDefaults(styleDefaults, false);
      }
    }
  }
  
  public void setFavicon(String UrlToFavicon)
  {
    set(Property.FAVICON, UrlToFavicon);
  }

  public void removeStyleSheet(StyleSheet styleSheet)
  {
    // Removes the given object and also any other sheet whose URL matches, ignoring case; walking
    // a copy lets removeElement run during the loop.
    removeElement(Property.STYLE_SHEETS, styleSheet);
    List<StyleSheet> existingStyleSheets = getStyleSheets();
    if (existingStyleSheets != null)
    {
      for (StyleSheet existing : new ArrayList<StyleSheet>(existingStyleSheets))
      {
        if (existing.getURL().equalsIgnoreCase(styleSheet.getURL()))
        {
          removeElement(Property.STYLE_SHEETS, existing);
        }
      }
    }
  }

  public void setMeta(List<Meta> meta)
  {
    set(Property.META, meta);
  }

  public List<Meta> getMeta()
  {
    return (List<Meta>)getList(Property.META);
  }

  public void addMeta(Meta meta)
  {
    addElement(Property.META, meta);
  }

  public void removeMeta(Meta meta)
  {
    // Every entry with the same name, ignoring case, is removed, not only an equal object; matches
    // are collected first so the list is not changed while it is walked.
    String name = meta.getName();
    List<Meta> metaList = getMeta();
    if (metaList != null)
    {
      List<Meta> toRemoveList = new ArrayList<Meta>();
      for (Meta existing : metaList)
      {
        if (existing.getName().equalsIgnoreCase(name))
        {
          toRemoveList.add(existing);
        }
      }

      for (Meta toRemove : toRemoveList)
      {
        removeElement(Property.META, toRemove);
      }
    }
  }

  public String getRegistryName()
  {
    return _registryName;
  }

  public void setRegistryName(String registryName)
  {
    _registryName = registryName;
  }

  public void addEnterKeyListener(KeyPressedListener l)
  {
    addKeyPressedListener(l, KeyCode.ENTER);
  }

  public void addKeyPressedListener(KeyPressedListener l, KeyCode... keyCodes)
  {
    addListener(EventType.KEY_PRESSED, l);

    // The support object is created on first use and records which key codes each listener wants;
    // fireEvent consults it for KEY_PRESSED.
    if (_keyPressedSupport == null)
    {
      _keyPressedSupport = new KeyPressedSupport(this);
    }

    _keyPressedSupport.registerListener(l, keyCodes);
  }

  public void removeKeyPressedListener(KeyPressedListener l)
  {
    removeListener(EventType.KEY_PRESSED, l);
    if (_keyPressedSupport != null)
    {
      _keyPressedSupport.deregisterListener(l);
    }
  }

  public void addMessageListener(MessageListener l)
  {
    addListener(EventType.MESSAGE_RECEIVED, l);
  }

  public void removeMessageListener(MessageListener l)
  {
    removeListener(EventType.MESSAGE_RECEIVED, l);
  }

  public void addFragmentListener(FragmentListener l)
  {
    addListener(EventType.FRAGMENT_CHANGED, l);
  }

  public void removeFragmentListener(FragmentListener l)
  {
    removeListener(EventType.FRAGMENT_CHANGED, l);
  }

  private void fireFragmentChanged(String fragment)
  {
    // One FragmentEvent object is shared by all fragment listeners.
    if (hasListeners(EventType.FRAGMENT_CHANGED))
    {
      FragmentEvent e = new FragmentEvent(this, fragment);
      for (EventListener l : getListeners(EventType.FRAGMENT_CHANGED))
      {
        ((FragmentListener)l).onFragmentChanged(e);
      }
    }
  }

  public void addResizeListener(ComponentResizedListener l)
  {
    addListener(EventType.COMPONENT_RESIZED, l);
  }

  public void removeResizeListener(ComponentResizedListener l)
  {
    removeListener(EventType.COMPONENT_RESIZED, l);
  }

  private void fireComponentResized(int width, int height)
  {
    if (hasListeners(EventType.COMPONENT_RESIZED))
    {
      ComponentResizedEvent e = new ComponentResizedEvent(this, width, height);
      for (EventListener l : getListeners(EventType.COMPONENT_RESIZED))
      {
        ((ComponentResizedListener)l).onComponentResized(e);
      }
    }
  }

  public void setFragment(String fragment)
  {
    set(Property.FRAGMENT, fragment);
  }

  public String getFragment()
  {
    return getString(Property.FRAGMENT);
  }

  protected void setSessionTimeoutURL(String sessionTimeoutURL)
  {
    set(Property.URL, sessionTimeoutURL);
  }

  public String getSessionTimeoutURL()
  {
    return getString(Property.URL);
  }

  protected void setLogoutURL(String logoutURL)
  {
    _logoutURL = logoutURL;
  }

  /**
   * Return the URL to navigate to on logout. Return the session timeout URL if the logout URL is null.
   */
  public String getLogoutURL()
  {
    if (_logoutURL == null)
    {
      return getSessionTimeoutURL();
    }

    return _logoutURL;
  }

  public long getSerialNumber()
  {
    return getLong(Property.SERIAL_NUMBER);
  }

  /**
   * Called once per fireEvent, from its finally block, so the number counts processed requests.
   */
  public void incrementSerialNumber()
  {
    set(Property.SERIAL_NUMBER, getSerialNumber() + 1);
  }

  public User authenticate()
    throws AuthenticationException
  {
    return authenticate(WebAppContext.currentWebAppContext().getRequest());
  }

  /**
   * Attempt to authenticate the user.
   * 
   * @return the authenticated user.
   * 
   * @throws AuthenticationException if authentication fails.
   */
  protected User authenticate(HttpServletRequest request)
    throws AuthenticationException
  {
    // The cheapest sources come first: a user the session authenticated automatically, then one
    // inherited from another page of the session. Neither is subject to login throttling.
    User user = Session.currentSession().getAutoAuthenticatedUser();
    if (user != null)
    {
      return user;
    }

    user = getAlreadyAuthenticatedUser();
    if (user != null)
    {
      return user;
    }

    // fail if not okay to login
    assertOkayToLogin();

    // Each method below either returns a user, throws Unsupported and is skipped, or throws
    // AuthenticationException. The first such failure is kept and thrown only if no later method
    // succeeds.
    AuthenticationException exceptionToThrow = null;

    // Attempt to authenticate via an "Authorization" header from the client
    String authorization = request.getHeader(HttpHeader.AUTHORIZATION.getName());
    // Only the Basic scheme, matched ignoring case, is read. The text after the first space is
    // Base64 of username:password, split at the first colon, so "user:a:b" gives username "user"
    // and password "a:b"; both parts are trimmed. No remember-me cookie is assigned here.
    if (authorization != null && authorization.trim().toLowerCase().startsWith("basic "))
    {
      authorization = authorization.trim();
      int index = authorization.indexOf(" ");
      String encodedUsernameAndPassword = authorization.substring(index).trim();
      String usernameAndPassword = StringUtil.fromBase64(encodedUsernameAndPassword);
      index = usernameAndPassword.indexOf(":");
      if (index != -1)
      {
        String username = usernameAndPassword.substring(0, index).trim();
        String password = usernameAndPassword.substring(index + 1).trim();
        try
        {
          user = authenticate(username, password, false);
          // Each successful path may replace the HTTP session before returning, depending on the
          // setting read into s_invalidateSessionAfterLogin.
          replaceHttpSession(request);
          return user;
        }
        catch (UnsupportedAuthenticationMethodException e)
        {
        }
        catch (AuthenticationException e)
        {
          exceptionToThrow = e;
        }
      }
    }

    // Attempt to authenticate using the request parameters
    Map<String, String> parameters = getParameters();
    try
    {
      user = authenticate(parameters);
      replaceHttpSession(request);
      return user;
    }
    catch (UnsupportedAuthenticationMethodException e)
    {
    }
    catch (AuthenticationException e)
    {
      if (exceptionToThrow == null)
      {
        exceptionToThrow = e;
      }
    }

    // Attempt to authenticate using the Principal
    Principal principal = request.getUserPrincipal();
    // Container-authenticated users arrive as a Principal, which the default
    // authenticate(Principal) declines.
    if (principal != null)
    {
      try
      {
        user = authenticate(principal);
        replaceHttpSession(request);
        return user;
      }
      catch (UnsupportedAuthenticationMethodException e)
      {
      }
      catch (AuthenticationException e)
      {
        if (exceptionToThrow == null)
        {
          exceptionToThrow = e;
        }
      }
    }

    // Attempt to authenticate using the Cookies:
    Cookie[] cookies = request.getCookies();
    // Cookies are tried one by one, and the first that authenticates wins.
    if (cookies != null)
    {
      for (Cookie cookie : cookies)
      {
        try
        {
          user = authenticate(cookie);
          replaceHttpSession(request);
          return user;
        }
        catch (UnsupportedAuthenticationMethodException e)
        {
        }
        catch (AuthenticationException e)
        {
          if (exceptionToThrow == null)
          {
            exceptionToThrow = e;
          }
        }
      }
    }

    // With no method applicable and none failing, callers get
    // UnsupportedAuthenticationMethodException, which separates missing credentials from wrong
    // ones.
    if (exceptionToThrow == null)
    {
      throw new UnsupportedAuthenticationMethodException();
    }

    throw exceptionToThrow;
  }

  protected void replaceHttpSession(HttpServletRequest request)
  {
    if (s_invalidateSessionAfterLogin)
    {
      Session.currentSession().replaceHttpSession(request);
    }
  }

  protected User getAlreadyAuthenticatedUser()
  {
    // Inheritance can be turned off per page; the session decides which earlier login applies to
    // this page.
    if (_authenticationInheritanceEnabled)
    {
      return Session.currentSession().getAlreadyAuthenticatedUser(this);
    }
    return null;
  }

  // Subclasses may override the following methods to support various methods of authentication.
  // If authentication is successful, then these methods should return the authenticated user.
  // If these methods are called but cannot authenticate the user because of unsupported
  // credentials, then these methods should throw UnsupportedAuthenticationMethodException.
  // If authenticaton fails due to invalid credentials, these methods should throw
  // AuthenticationException with the relevant reason for the authentication failure.

  protected User authenticate(Principal principal)
    throws AuthenticationException
  {
    throw new UnsupportedAuthenticationMethodException();
  }

  protected User authenticate(Map<String, String> parameters)
    throws AuthenticationException
  {
    // With parameter login enabled, a missing username or password raises AuthenticationException
    // rather than Unsupported. By default, then, authenticate(request) ends with invalid
    // credentials when nothing else succeeds. The remember-me value must be exactly "true".
    if (_parameterBasedAuthenticationEnabled)
    {
      String username = parameters.get(_usernameParameter);
      String password = parameters.get(_passwordParameter);
      boolean assignLoginCookie = ObjectUtil.equals(parameters.get(_rememberMeParameter), "true");
      if ((username != null) && (password != null))
      {
        return authenticate(username, password, assignLoginCookie);
      }
      else
      {
        throw new AuthenticationException(UIMessages.INVALID_USERNAME_PASSWORD.translate());
      }
    }
    throw new UnsupportedAuthenticationMethodException();
  }

  protected User authenticate(String username, String password, boolean assignLoginCookie)
    throws AuthenticationException
  {
    // The default declines every username and password; a subclass must override it for header,
    // parameter and form logins to succeed.
    throw new UnsupportedAuthenticationMethodException();
  }

  protected User authenticate(Cookie cookie)
    throws AuthenticationException
  {
    // Only recognized login cookies are considered, and one that fails to parse is treated as
    // unsupported. After a success, a WebAppUser's login cookie is issued again under the page
    // name.
    if (LoginCookie.isLoginCookie(cookie))
    {
      try
      {
        LoginCookie loginCookie = new LoginCookie(cookie);
        User user = authenticate(loginCookie);
        if (user instanceof WebAppUser)
        {
          LoginCookie newCookie = ((WebAppUser)user).getLoginCookie();
          setCookie(newCookie.toCookie(getName()));
        }

        return user;
      }
      catch (ParseException e)
      {
      }
    }
    throw new UnsupportedAuthenticationMethodException();
  }

  protected User authenticate(LoginCookie loginCookie)
    throws AuthenticationException
  {
    throw new UnsupportedAuthenticationMethodException();
  }

  protected void assertOkayToLogin()
    throws AuthenticationException
  {
    // skip the checks if no HTTP request is available
    Context ctx = Context.currentContext();
    if (ctx instanceof WebAppContext == false)
    {
      return;
    }

    // Throttling is per client address as the request reports it.
    String remoteAddress = ((WebAppContext)ctx).getRequest().getRemoteAddr();

    AuthenticationHistory authenticationHistory = getAuthenticationHistory(remoteAddress);

    // limit the total number of allowed failed attempts:
    int failedAttempts = authenticationHistory.getFailedAttempts();
    // The hard limit applies only when configured above zero. With a limit of 5, the fifth
    // recorded failure blocks further attempts from that address until updateAuthenticationHistory
    // records a success, as logout does.
    if ((failedAttempts > 0) && (getMaxFailedAuthenticationAttemptsAllowedPerAddress() > 0) &&
      (failedAttempts >= getMaxFailedAuthenticationAttemptsAllowedPerAddress()))
    {
      throw new AuthenticationException(
        UIMessages.THE_MAXIMUM_NUMBER_OF_AUTHENTICATION_ATTEMPTS_HAS_BEEN_EXCEEDED.translate());
    }

    // apply a delay between failed authentication attempts:
    int secondsToWait = 0;
    // From the second failure on, the wait is 2^(failures-1) seconds after the last failure. Four
    // failures give 8 s, so a retry 3 s after the last one is told to wait 5 s. Truncation to
    // whole seconds means less than a second left counts as no wait.
    if ((failedAttempts > 1) && (authenticationHistory.getLastFailedAttempt() != null))
    {
      // increase the delay as the number of failed attempts goes up: the delay is 2^(failedAttempts-1)
      Calendar cal = Calendar.getInstance();
      cal.setTime(authenticationHistory.getLastFailedAttempt());
      int secondsDelay = (int)Math.pow(2, failedAttempts - 1);
      cal.add(Calendar.SECOND, secondsDelay);
      long now = System.currentTimeMillis();
      secondsToWait = (int)((cal.getTimeInMillis() - now) / 1000);
    }

    if (secondsToWait > 0)
    {
      throw new AuthenticationException(
        UIMessages.PLEASE_WAIT_ANOTHER_X_SECONDS_BEFORE_TRYING_TO_LOGIN_AGAIN.args(secondsToWait)
          .translate());
    }
  }

  /**
   * Access is locked on the static map, which is shared by all pages.
   */
  protected synchronized AuthenticationHistory getAuthenticationHistory(String remoteAddress)
  {
    synchronized (s_authenticationHistoryByRemoteAddress)
    {
      AuthenticationHistory attempt = s_authenticationHistoryByRemoteAddress.get(remoteAddress);
      if (attempt == null)
      {
        attempt = createAuthenticationHistory(remoteAddress);
        s_authenticationHistoryByRemoteAddress.put(remoteAddress, attempt);
      }
      return attempt;
    }
  }

  protected AuthenticationHistory createAuthenticationHistory(String remoteAddress)
  {
    return new DefaultAuthenticationHistory();
  }

  public static void setMaxFailedAuthenticationAttemptsAllowedPerAddress(
    int maxFailedAuthenticationAttemptsAllowedPerAddress)
  {
    s_maxFailedAuthenticationAttemptsAllowedPerAddress = maxFailedAuthenticationAttemptsAllowedPerAddress;
  }

  public static int getMaxFailedAuthenticationAttemptsAllowedPerAddress()
  {
    return s_maxFailedAuthenticationAttemptsAllowedPerAddress;
  }

  public void updateAuthenticationHistory(String remoteAddress, boolean success)
  {
    AuthenticationHistory authenticationHistory = getAuthenticationHistory(remoteAddress);
    if (success)
    {
      // A success resets the counters and drops the address entry, so the next lookup starts a
      // fresh history.
      authenticationHistory.resetFailedAttempts();

      // reset the history after the first successful login
      synchronized (s_authenticationHistoryByRemoteAddress)
      {
        s_authenticationHistoryByRemoteAddress.remove(remoteAddress);
      }
    }
    else
    {
      // A failure updates the count and the time of the last failure, which assertOkayToLogin
      // reads.
      authenticationHistory.updateFailedAttempts();
    }
  }

  /**
   * Set the login URL for the application.
   * 
   * @param loginURL the login URL.
   */
  protected void setLoginURL(String loginURL)
  {
    _loginURL = loginURL;
  }

  protected String getLoginURL()
  {
    return _loginURL;
  }

  /**
   * Called by application to set whether or not parameter based authentication is enabled.
   * 
   * @param parameterBasedAuthenticationEnabled
   */
  protected void setParameterBasedAuthenticationEnabled(boolean parameterBasedAuthenticationEnabled)
  {
    _parameterBasedAuthenticationEnabled = parameterBasedAuthenticationEnabled;
  }

  /**
   * Called by application to set whether or not session-based authentication inheritance is enabled.
   * 
   * @param authenticationInheritanceEnabled
   */
  protected void setAuthenticationInheritanceEnabled(boolean authenticationInheritanceEnabled)
  {
    _authenticationInheritanceEnabled = authenticationInheritanceEnabled;
  }

  /**
   * Called by application to add an application from which authentication can be inherited.
   * 
   * @param c
   */
  protected void addApplicationToInheritAuthenticationFrom(Class<? extends Page> c)
  {
    _applicationClassesToInheritAuthenticationFrom.add(c);
  }

  /**
   * Called by application to set the applications from which authentication can be inherited.
   * 
   * @param classes
   */
  protected void setApplicationsToInheritAuthenticationFrom(Class<? extends Page>... classes)
  {
    // Replaces the whole list; a null array leaves it empty.
    _applicationClassesToInheritAuthenticationFrom.clear();
    if (classes != null)
    {
      for (Class<? extends Page> c : classes)
      {
        addApplicationToInheritAuthenticationFrom(c);
      }
    }
  }

  /**
   * Set the parameter that will be used to obtain the username for parameter-based authentication.
   * 
   * @param usernameParameter
   */
  public void setUsernameParameter(String usernameParameter)
  {
    _usernameParameter = usernameParameter;
  }

  public String getUsernameParameter()
  {
    return _usernameParameter;
  }

  /**
   * Set the parameter that will be used to obtain the password for parameter-based authentication.
   * 
   * @param passwordParameter
   */
  public void setPasswordParameter(String passwordParameter)
  {
    _passwordParameter = passwordParameter;
  }

  public String getPasswordParameter()
  {
    return _passwordParameter;
  }

  /**
   * Set the parameter that will be used to determine if a login cookie should be assigned.
   * 
   * @param rememberMeParameter
   */
  public void setRememberMeParameter(String rememberMeParameter)
  {
    _rememberMeParameter = rememberMeParameter;
  }

  public String getRememberMeParameter()
  {
    return _rememberMeParameter;
  }

  public void setFormBasedAuthenticationEnabled(boolean formBasedAuthenticationEnabled)
  {
    _formBasedAuthenticationEnabled = formBasedAuthenticationEnabled;
  }

  public boolean isFormBasedAuthenticationEnabled()
  {
    return _formBasedAuthenticationEnabled;
  }

  /**
   * Log out the current user.
   */
  public void logout()
  {
    logout(true, true);
  }

  /**
   * Log out the current user.
   */
  public void logout(boolean invalidateSession, boolean redirectToLogoutURL)
  {
    Context ctx = Context.currentContext();
    if (ctx instanceof WebAppContext)
    {
      String remoteAddr = ((WebAppContext)ctx).getRequest().getRemoteAddr();
      // Logging out counts as a success for this address and clears its failure history.
      updateAuthenticationHistory(remoteAddr, true);
    }

    User user = getUser();
    Locale locale = getLocale();

    String logoutURL = null;

    if (user != null)
    {
      try
      {
        // Clearing the user resets the settings and the security manager; an exception here is
        // ignored so the logout goes on.
        setUser(null);
      }
      catch (AuthenticationException e1)
      {
      }
    }
    
    // onDisposed runs as it would on disposal, although the page is neither marked disposed nor
    // removed from its session.
    onDisposed();

    if ((ctx instanceof WebAppContext) && invalidateSession)
    {
      s_log.debug("Invalidating current HttpSession due to explicit request to logout");
      ((WebAppContext)ctx).getRequest().getSession().invalidate();
    }

    // Without a logout URL, this falls back to the session timeout URL and then to the page URL
    // with its parameters.
    if (redirectToLogoutURL)
    {
      logoutURL = getLogoutURL();
      if (logoutURL == null)
      {
        logoutURL = getURL(true);
      }

      // The current locale is carried over as a locale parameter, appended after ? or &, or
      // replacing an existing value. For example, "app?x=1&locale=fr&y=2" with German becomes
      // "app?x=1&locale=de&y=2", and "app" becomes "app?locale=de".
      if (locale != null)
      {
        int index = logoutURL.indexOf("?");
        if (index == -1)
        {
          logoutURL = logoutURL + "?" + "locale" + "=" + locale;
        }
        else
        {
          index = logoutURL.indexOf("locale", index);

          if (index == -1)
          {
            logoutURL = logoutURL + "&" + "locale" + "=" + locale;
          }
          else
          {
            int index2 = logoutURL.indexOf("&", index);
            if (index2 == -1)
            {
              logoutURL = logoutURL.substring(0, index) + "locale" + "=" + locale;
            }
            else
            {
              logoutURL = logoutURL.substring(0, index) + "locale" + "=" + locale +
                logoutURL.substring(index2);
            }
          }
        }
      }

      // The "_top" target makes the whole browser window leave the application.
      open(logoutURL, "_top", null);
    }
  }

  protected LoginPanel createLoginPanel()
  {
    return new LoginPanel(getTitle());
  }

  protected void setTenantLocked(boolean tenantLocked)
  {
    _tenantLocked = tenantLocked;
  }

  protected MenuItem createLogoutMenuItem()
  {
    MenuItem logout = new MenuItem(UIMessages.SIGN_OUT.translate());
    logout.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        logout();
      }
    });
    return logout;
  }

  /**
   * Set the content to the login panel and show the login panel.
   */
  public void showLogin()
  {
    LoginPanel login = createLoginPanel();

    // Login errors appear in a dialog while the login panel stays; a successful doLogin runs
    // init(), which may replace the content.
    login.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        LoginPanel lp = (LoginPanel)e.getSource();
        String username = lp.getUsername();
        String password = lp.getPassword();
        try
        {
          doLogin(username, password, false);
        }
        catch (AuthenticationException ex)
        {
          new ErrorDialog(ex).setVisible(true);
        }
      }
    });

    setContent(login);

    // The splash appears at most once per session, and only when enabled through
    // setShowSplashAtLogin.
    if (_showSplashAtLogin)
    {
      if (!Session.currentSession().hasSplashDisplayed())
      {
        showSplash();
        // make sure to set this flag after displaying splash for the first time
        Session.currentSession().setSplashDisplayed(true);
      }
    }
  }

  protected void showSplash()
  {
    createAboutDialog().splash();
  }

  protected AboutDialog createAboutDialog()
  {
    return new AboutDialog(getProductTitle(), getProductVersion(), getProductCopyright(), false);
  }

  /**
   * Attempt to authenticate the user with the given credentials. If successful, set the user.
   * 
   * @param username the username.
   * @param password the password.
   * @throws AuthenticationException if authentication fails or if no authentication is configured for this application.
   */
  public void doLogin(String username, String password, boolean assignLoginCookie)
    throws AuthenticationException
  {
    // fail if too many attempts, etc.
    assertOkayToLogin();

    // Blank fields are rejected before authentication and, being outside the try, do not count as
    // failed attempts.
    if ((username == null) || (username.trim().length() == 0))
    {
      throw new AuthenticationException(
        UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(UIMessages.USER_NAME).translate());
    }

    if ((password == null) || (password.trim().length() == 0))
    {
      throw new AuthenticationException(
        UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(UIMessages.PASSWORD).translate());
    }

    User user = null;
    try
    {
      // The order is authenticate, then replace the HTTP session if configured, then setUser. Any
      // AuthenticationException, including a tenant mismatch from setUser, counts as a failure for
      // the client address.
      user = authenticate(username, password, assignLoginCookie);
      replaceHttpSession(WebAppContext.currentWebAppContext().getRequest());
      setUser(user);
    }
    catch (AuthenticationException e)
    {
      String remoteAddress = WebAppContext.currentWebAppContext().getRequest().getRemoteAddr();

      updateAuthenticationHistory(remoteAddress, false);
      throw e;
    }

    // add login cookie if user selects "remember me" and user implements WebAppUser
    if (assignLoginCookie && (user instanceof WebAppUser))
    {
      LoginCookie cookie = ((WebAppUser)user).getLoginCookie();
      setCookie(cookie.toCookie(getName()));
    }

    // setUser has been called before init
    init();
  }

  protected void handleAuthenticationException(AuthenticationException e)
  {
    // The exception's own redirect URL takes precedence over the page's login URL.
    String loginURL = e.getRedirectURL();
    if (e.getRedirectURL() == null)
    {
      loginURL = getLoginURL();
    }

    // With a URL, the browser is redirected and the page disposed. Without one, a page that
    // disallows form login is disposed and the failure rethrown; otherwise the login panel is
    // shown in place.
    if (loginURL != null)
    {
      s_log.debug(e);
      sendRedirect(loginURL);
      dispose();
    }
    else
    {
      if (!isFormBasedAuthenticationEnabled())
      {
        dispose();
        throw new BaseRuntimeException(e.getLocalizedMessage(), e);
      }

      s_log.debug(e);
      showLogin();
    }
  }
  
  public void reload(boolean withParameters)
  {
    Context ctx = Context.currentContext();
    // The locale from the Context travels with the reload command.
    ReloadCommand command = new ReloadCommand(withParameters);
    Locale locale = ctx.getLocale();
    if (locale != null)
    {
      command.set(Property.LOCALE, locale.toString());
    }
    queue(command);
  }

  protected void setStripParameters(boolean stripParameters)
  {
    _stripParameters = stripParameters;
  }

  public boolean shouldStripParameters()
  {
    return _stripParameters;
  }

  public boolean shouldStripParameters(ClientInfo clientInfo)
  {
    // parameters are never stripped while any of these special parameters is present
    boolean stripParameters = false;
    if ((clientInfo.getParameter("engine") == null) &&
      (clientInfo.getParameter("expandServices") == null) &&
      (clientInfo.getParameter("jsconsoleId") == null) &&
      (clientInfo.getParameter("minify") == null) &&
      (clientInfo.getParameter(PARAMETER_STYLE_SHEET) == null))
    {
      // The configured setting is consulted only when the URL has a query string. Otherwise a
      // pending ReloadCommand without parameters can still ask for stripping.
      if (clientInfo.getURL(true).indexOf("?") != -1)
      {
        stripParameters = _stripParameters;
      }

      if (!stripParameters)
      {
        // look for reload commands that tell us to strip parameters
        List<ComponentCommand> commands = getCommands();
        if (commands != null)
        {
          for (ComponentCommand cmd : commands)
          {
            if (cmd instanceof ReloadCommand)
            {
              if (!((ReloadCommand)cmd).withParameters())
              {
                stripParameters = true;
                break;
              }
            }
          }
        }
      }
    }

    return stripParameters;
  }

  public boolean shouldRedirect()
  {
    return getRedirectCommand() != null;
  }

  public NavigationCommand getRedirectCommand()
  {
    List<ComponentCommand> commands = getCommands();
    if (commands != null)
    {
      for (ComponentCommand cmd : commands)
      {
        if (cmd instanceof NavigationCommand)
        {
          NavigationCommand navCmd = (NavigationCommand)cmd;
          String target = navCmd.getTarget();
          if ((target == null) || target.equalsIgnoreCase("_top"))
          {
            return navCmd;
          }
        }
      }
    }

    return null;
  }

  /**
   * Removes any pending reload commands that do not keep the parameters.
   */
  public void drainAnyReloadCommands()
  {
    List<ComponentCommand> commands = getCommands();
    if (commands != null)
    {
      // The filtered list replaces COMMANDS untracked, and the remaining commands keep their
      // order.
      List<ComponentCommand> newCommands = new ArrayList<ComponentCommand>();
      for (ComponentCommand cmd : commands)
      {
        if (cmd instanceof ReloadCommand)
        {
          if (!((ReloadCommand)cmd).withParameters())
          {
            continue;
          }
        }
        newCommands.add(cmd);
      }
      set(Property.COMMANDS, newCommands, false);
    }
  }

  protected void setAuthenticationCanBeInherited(boolean authenticationCanBeInherited)
  {
    _authenticationCanBeInherited = authenticationCanBeInherited;
  }

  public boolean canAuthenticationBeInherited()
  {
    return _authenticationCanBeInherited;
  }

  public Component getFocus()
  {
    // An InternalTable is reported as the component its getTable() returns.
    if (_focus instanceof InternalTable)
    {
      return ((InternalTable)_focus).getTable();
    }

    return _focus;
  }

  public Component getPreviousFocus()
  {
    if (_previousFocus instanceof InternalTable)
    {
      return ((InternalTable)_previousFocus).getTable();
    }

    return _previousFocus;
  }

  public void setFocus(Component component)
  {
    // A component that cannot take focus hands it to a descendant: the first whose stricter
    // canReceiveFocus(true) check passes, otherwise the last that passes canReceiveFocus(false),
    // otherwise the component itself.
    if (!component.canReceiveFocus(false))
    {
      List<Component> children = component.getComponents(true);
      if (children != null)
      {
        for (Component child : children)
        {
          if (child.canReceiveFocus(false))
          {
            component = child;
            if (child.canReceiveFocus(true))
            {
              break;
            }
          }
        }
      }
    }

    if (_focus != component)
    {
      _previousFocus = _focus;
      _focus = component;
    }

    // The client is told to focus on the next response even when the focus is unchanged, so
    // repeated calls focus the component again.
    if (_focus != null)
    {
      _focusCommandQueued = true;
    }
  }

  public boolean isFocusCommandQueued()
  {
    return _focusCommandQueued;
  }

  public void setDefaultTextDirection(TextDirection textDirection)
  {
    if (textDirection == null)
    {
      textDirection = TextDirection.DEFAULT;
    }

    // On a real change, every AbstractFieldEditor among the descendants switches to the new
    // direction, while other components keep theirs.
    if (_defaultTextDirection != textDirection)
    {
      _defaultTextDirection = textDirection;

      List<Component> children = getComponents(true);
      if (children != null)
      {
        for (Component child : children)
        {
          if (AbstractFieldEditor.class.isAssignableFrom(child.getClass()))
          {
            child.setTextDirection(textDirection);
          }
        }
      }
    }
  }

  public TextDirection getDefaultTextDirection()
  {
    return _defaultTextDirection;
  }

  protected void setShowSplashAtLogin(boolean showSplashAtLogin)
  {
    _showSplashAtLogin = showSplashAtLogin;
  }

  /**
   * Select the top-level menu item as appropriate so that the top-level menu can be selected (and styled) properly.
   * 
   * @param menuItem
   */
  public void selectTopLevelMenu(MenuItem menuItem)
  {
    // find all top-level menu bars
    List<MenuBar> menuBars = getTopLevelMenuBars();

    Menu topLevelMenu = null;
    boolean isChildOfTopLevelMenu = false;

    // While climbing from the item, topLevelMenu ends as the outermost Menu ancestor. The item
    // qualifies only if some ancestor is one of the top-level bars.
    Component parent = menuItem.getParent();
    while (parent != null)
    {
      if (parent instanceof Menu)
      {
        topLevelMenu = (Menu)parent;
      }

      if ((parent instanceof MenuBar) && menuBars.contains(parent))
      {
        isChildOfTopLevelMenu = true;
      }

      parent = parent.getParent();
    }

    // SELECTED is first removed from the direct Menu and MenuItem children of every top-level bar,
    // then given to the outermost menu, or to the item itself when it sits directly in a bar.
    if (isChildOfTopLevelMenu)
    {
      for (MenuBar menuBar : menuBars)
      {
        for (Component c : menuBar.getComponents())
        {
          if ((c instanceof Menu) || (c instanceof MenuItem))
          {
            c.removeStyle(Style.SELECTED);
          }
        }
      }

      if (topLevelMenu != null)
      {
        topLevelMenu.addStyle(Style.SELECTED);
      }
      else
      {
        menuItem.addStyle(Style.SELECTED);
      }
    }
  }

  protected List<MenuBar> getTopLevelMenuBars()
  {
    // Empty by default, so selectTopLevelMenu changes nothing until a subclass returns its menu
    // bars.
    return new ArrayList<MenuBar>(0);
  }

  protected void setDefaultFocus()
  {
    FocusUtil.setDefaultFocus(this);
  }

  public String getHeader(HttpHeader header)
  {
    return getHeader(header.getName());
  }

  public String getHeader(String name)
  {
    // Header names match ignoring case, and the first match wins; for a header with several
    // values, only the one request.getHeader returns is seen.
    for (HttpHeaderValue headerValue : getHeaders())
    {
      if (headerValue.getName().equalsIgnoreCase(name))
      {
        return headerValue.getValue();
      }
    }

    return null;
  }

  public Collection<HttpHeaderValue> getHeaders()
  {
    Context ctx = Context.currentContext();

    // Built fresh from the current request; outside a web request the list is empty.
    List<HttpHeaderValue> headerValues = new ArrayList<HttpHeaderValue>();

    if (ctx instanceof WebAppContext)
    {
      HttpServletRequest request = ((WebAppContext)ctx).getRequest();
      Enumeration<String> headerNames = request.getHeaderNames();
      while (headerNames.hasMoreElements())
      {
        String name = headerNames.nextElement();
        String value = request.getHeader(name);
        headerValues.add(new HttpHeaderValue(name, value));
      }
    }

    return headerValues;
  }

  /**
   * Close all of the open windows in the application
   */
  public void closeAllWindows()
  {
    for (Component c : getComponents(true))
    {
      if (c instanceof Window)
      {
        ((Window)c).close();
      }
    }
  }

  @Override
  public void schedule(Task task)
  {
    // Scheduled tasks do not start here. startTasks, which runs while server updates are gathered,
    // starts a thread for each.
    if (_tasks == null)
    {
      _tasks = new ArrayList<Task>();
    }

    _tasks.add(task);
  }

  public void setServerActivityIndicatorDelay(int serverActivityIndicatorDelay)
  {
    set(Property.SERVER_ACTIVITY_INDICATOR_DELAY, serverActivityIndicatorDelay);
  }

  public int getServerActivityIndicatorDelay()
  {
    return getInt(Property.SERVER_ACTIVITY_INDICATOR_DELAY);
  }

  public void setServerActivityIndicatorMessage(Object serverActivityIndicatorMessage)
  {
    _serverActivityDelayMessage = serverActivityIndicatorMessage;
    // If client messages already exist, the wait text is patched into the map and the property set
    // again so the client gets the new text; otherwise the next initClientMessages picks it up.
    Object clientMessageMap = getMap(Property.CLIENT_MESSAGES);
    if (clientMessageMap != null)
    {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      Map<String, String> map = (Map)clientMessageMap;
      addMessage(map, ClientMessage.PLEASE_WAIT, StringUtil.toString(_serverActivityDelayMessage));
      set(Property.CLIENT_MESSAGES, map);
    }
  }

  public String getServerActivityIndicatorMessage()
  {
    return StringUtil.toString(_serverActivityDelayMessage);
  }

  protected void setIgnoreBrowserTimeZone(boolean ignoreBrowserTimeZone)
  {
    _ignoreBrowserTimeZone = ignoreBrowserTimeZone;
  }

  public void setFileUploadInProgress(FileUpload fileUpload)
  {
    _fileUploadInProgress = fileUpload;
  }

  public void setBasicAuthenticationEnabled(boolean enabled)
  {
    _basicAuthenticationEnabled = enabled;
  }

  public boolean isBasicAuthenticationEnabled()
  {
    return _basicAuthenticationEnabled;
  }

  @Override
  public boolean isShowing()
  {
    return true;
  }

  public void setCheckForUnsavedChanges(boolean checkForUnsavedChanges) 
  {
    set(Property.CHECK_FOR_UNSAVED_CHANGES, checkForUnsavedChanges);
  }

  public boolean willCheckForUnsavedChanges() 
  {
    return getBoolean(Property.CHECK_FOR_UNSAVED_CHANGES);
  }
  
  public void setCustomUnsavedChangesMessage(Object unsavedChangesMessage) 
  {
    // Null restores the built-in unsaved-changes message, and the client map is patched the same
    // way as for the wait message.
    if (unsavedChangesMessage == null)
    {
      _customUnsavedChangesMessage = UIMessages.YOU_HAVE_UNSAVED_CHANGES;
    }
    else
    {
      _customUnsavedChangesMessage = unsavedChangesMessage;
    }

    Object clientMessageMap = getMap(Property.CLIENT_MESSAGES);
    if (clientMessageMap != null)
    {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      Map<String, String> map = (Map)clientMessageMap;
      addMessage(map, ClientMessage.YOU_HAVE_UNSAVED_CHANGES, StringUtil.toString(_customUnsavedChangesMessage));
      set(Property.CLIENT_MESSAGES, map);
    }
  }

  public String getCustomUnsavedChangesMessage() 
  {
    return StringUtil.toString(_customUnsavedChangesMessage);
  }
  
  public void setUnsavedChangesMode(UnsavedChangesMode unsavedChangesMode)
  {
    set(Property.UNSAVED_CHANGES_MODE, unsavedChangesMode);
  }

  public UnsavedChangesMode getUnsavedChangesMode() 
  {
    return (UnsavedChangesMode)get(Property.UNSAVED_CHANGES_MODE);
  }

  protected void addCustomStyleSheet()
  {
    // Removing the previous custom sheet first keeps only one in the list. The current time as a
    // query value gives each addition a new URL, so the browser does not reuse a cached copy.
    removeCustomStyleSheet();
    Context ctx = Context.currentContext();
    String ctxPath = "";
    if (ctx instanceof WebAppContext)
    {
      ctxPath = ((WebAppContext)ctx).getContextPath();
    }
    // Add CSS from the WAR overriding the global 10x css
    _customStyleSheet = new StyleSheet(ctxPath + "/css/10x-custom.css?dontCache="
      + System.currentTimeMillis());
    addStyleSheet(_customStyleSheet);
  }

  protected void removeCustomStyleSheet()
  {
    if (_customStyleSheet != null)
    {
      removeStyleSheet(_customStyleSheet);
      _customStyleSheet = null;
    }
  }

  protected void addLocaleStyleSheet()
  {
    removeLocaleStyleSheet();
    Locale locale = getLocale();
    // A null locale leaves no locale sheet. Otherwise the file name includes the locale string, so
    // fr_CA gives a name ending in -fr_CA.css. A context path that cannot be read is treated as
    // empty.
    if (locale != null)
    {
      Context ctx = Context.currentContext();
      String ctxPath = "";
      if (ctx instanceof WebAppContext)
      {
        try
        {
          ctxPath = ((WebAppContext)ctx).getContextPath();
        }
        catch (Throwable t)
        {
          // not available
        }
      }
      // Add CSS from the WAR overriding the global 10x css
      _localeStyleSheet = new StyleSheet(ctxPath + "/css/10x-custom-"
        + getLocale().toString() + ".css?dontCache=" + System.currentTimeMillis());
      addStyleSheet(_localeStyleSheet);
    }
  }
  
  protected void removeLocaleStyleSheet()
  {
    if (_localeStyleSheet != null)
    {
      removeStyleSheet(_localeStyleSheet);
      _localeStyleSheet = null;
    }
  }
  
  public void setLaunchPanelDelay(int launchPanelDelay)
  {
    set(Property.DELAY, launchPanelDelay);
  }

  public int getLaunchPanelDelay()
  {
    return getInt(Property.DELAY);
  }
  
  protected int getSessionTimeout()
  {
    // In seconds, copied from the HTTP session in the constructor.
    return getInt(Property.SESSION_TIMEOUT);
  }

  protected void setSessionTimeout(int sessionTimeout)
  {
    set(Property.SESSION_TIMEOUT, sessionTimeout);
  }

  public void addScript(Script script)
  {
    addElement(Property.SCRIPTS, script);
  }

  public void removeScript(Script script)
  {
    removeElement(Property.SCRIPTS, script);
  }

  public List<Script> getScripts()
  {
    return (List<Script>)getList(Property.SCRIPTS);
  }

  public synchronized void onTaskFinished(TaskThread taskThread)
  {
    // Once the last thread is removed, the next startTasks can turn polling off again.
    if (_taskThreads != null)
    {
      _taskThreads.remove(taskThread);
    }
  }

  public void registerLive(Live live)
  {
    // A set, so registering the same component twice has no effect; pruneLiveComponents drops
    // entries once their component leaves the page.
    _liveComponents.add(live);
  }

  public void addIconDefinition(IconDefinition iconDefn, Icon.Size size)
  {    
    String id = iconDefn.getId(size);
    // Each definition is sent once per page and size id. During toValues it is held back and
    // appended to the serialized components; otherwise it is added as a child and goes out as a
    // normal update.
    if (!_iconDefinitionsAdded.contains(id))
    {
      if (_serializing)
      {
        // we are serializing this page state; the definition is added
        // to the serialized values in toValues
        _componentsToSerialize.add(iconDefn.getDefinition(size));
      }
      else
      {
        // this is simply an incremental update; add the definition to the page
        add(iconDefn.getDefinition(size));
      }
      _iconDefinitionsAdded.add(id);
    }
  }
  
  @Override
  public ComponentValues toValues()
  {
    // State is saved before serializing, so the PAGE_STATE in the values reflects the page as it
    // is now.
    save();

    _serializing = true;

    try
    {
      // While _serializing is set, icon definitions requested during super.toValues are collected
      // instead of added.
      ComponentValues values = super.toValues();

      // A pending focus command is appended to COMMANDS, creating that list if the values have
      // none, and the flag is cleared so getServerUpdates does not send it again.
      if (_focusCommandQueued)
      {
        if (_focus != null)
        {
          FocusCommand cmd = new FocusCommand();
          cmd.setId(Composite.getRendered(_focus).getId());

          @SuppressWarnings("unchecked")
          ArrayList<Value> commands = values.getList(Property.COMMANDS);
          if (commands == null)
          {
            commands = new ArrayList<Value>();
            values.set(Property.COMMANDS, new ArrayListValue(commands));
          }
          commands.add(cmd);
        }

        _focusCommandQueued = false;
      }

      if (!_componentsToSerialize.isEmpty())
      {
        @SuppressWarnings("unchecked")
        List<Value> componentsValues = (List<Value>)values.getList(Property.COMPONENTS);
        // Each collected extra is serialized into the outgoing COMPONENTS list and added to the
        // page untracked at the end, so the page's children match what the client received.
        for (Component extra : _componentsToSerialize)
        {
          componentsValues.add(extra.toValues());
          addElement(Property.COMPONENTS, extra, -1, false);
        }
        _componentsToSerialize.clear();
      }

      return values;
    }
    finally
    {
      // Cleared even on failure. Ending serialization also ends a requested reload, so isDormant
      // applies its idle checks again.
      _serializing = false;
      _reloadRequested = false;
    }
  }

  /**
   * Overridden so that a custom element added outside of change tracking is also sent to the
   * client as an additional component update.
   */
  @Override
  protected void addElement(Property property, Object element, int index, boolean trackChanges)
  {
    super.addElement(property, element, index, trackChanges);

    // Applies only to CustomElements added with tracking requested, on a managed page, outside a
    // tracked request. Such an add is queued as a ComponentAdd at the end (-1), and the next
    // getServerUpdates prepends it.
    if (element instanceof CustomElement && trackChanges && isManaged() && !Page.shouldTrackChanges())
    {
      ComponentAdd add = new ComponentAdd(getId(), ((CustomElement)element).getId(), -1);
      add.setComponentAdded(((CustomElement)element).toValues());

      _additionalUpdates.add(add);
    }
  }

  private void save()
  {
    // State is kept only for anonymous use. Saving is skipped when the page is non-interactive,
    // unserializable or disposed, or when this page or any other page of its session has a
    // logged-in user.
    if (!_interactive)
    {
      return;
    }

    if (!_serializable)
    {
      return;
    }

    if (isLoggedIn())
    {
      return;
    }

    if (_disposed)
    {
      return;
    }

    if (_session != null)
    {
      for (Page page : _session.getPages())
      {
        if ((page != this) && page.isLoggedIn())
        {
          return;
        }
      }
    }

    try
    {
      long t0 = System.currentTimeMillis();

      // clear any previous state before serializing the page
      set(Property.PAGE_STATE, null, false, true);

      // The whole page object graph is Java-serialized and stored Base64-encoded in PAGE_STATE,
      // which is set with tracking and so joins the updates for the client.
      byte[] bytes = ObjectUtil.toBytes(this);
      if ((bytes != null) && (bytes.length != 0))
      {
        String state = Base64.encodeBase64String(bytes);
        set(Property.PAGE_STATE, state);

        if (s_log.isDebugEnabled())
        {
          long t1 = System.currentTimeMillis();
          s_log.debug("Saved page state in " + (t1 - t0) + " ms (" + state.length() + " bytes)");
        }
      }
      else
      {
        // Empty output, like any exception below, marks the page unserializable, so later saves
        // return at once.
        s_log.error("An unknown error occurred attempting to serialize " + getClass().getName() + "!");
        _serializable = false;
      }
    }
    catch (Throwable t)
    {
      s_log.error("Encountered something that's not Serializable; all reachable components must either implement " +
        "Serializable or be marked transient.", t);
      _serializable = false;
    }
  }

  public void setInteractive(boolean interactive)
  {
    _interactive = interactive;
  }

  public void setSerializable(boolean serializable)
  {
    _serializable = serializable;
  }

  public synchronized boolean isSerializable()
  {
    return _serializable;
  }

  public PageServlet.WebEngine getWebEngine()
  {
    // The engine name the client reports is mapped to a WebEngine constant by its enum name.
    String engine = null;
    if (_clientInfo != null)
    {
      engine = _clientInfo.getEngine();
    }

    return PageServlet.WebEngine.valueOf(engine);
  }

  public void setReloadRequested()
  {
    // Suspends the dormancy checks until the next toValues.
    _reloadRequested = true;
  }

  /**
   * Return the application classes from which this application may inherit authentication.
   */
  public List<Class<? extends Page>> getApplicationClassesToInheritAuthenticationFrom()
  {
    return _applicationClassesToInheritAuthenticationFrom;
  }

  /**
   * Applications must implement this method. It is invoked when the page is first initialized.
   */
  public abstract void init();

  /**
   * Minimal concrete page that currentPage returns when no page is bound: a fixed id of PAGE-1, an
   * empty init, and no request headers, so getHeader finds nothing. Its constructor still runs the
   * full Page constructor.
   */
  private static final class MyPage
    extends Page
  {
    private MyPage()
    {
      super(null);
    }

    @Override
    protected void initId()
    {
      set(Property.COMPONENT_ID, ComponentType.PAGE.name() + "-1");
    }

    @Override
    public void init()
    {
    }

    @Override
    public Collection<HttpHeaderValue> getHeaders()
    {
      return new ArrayList<HttpHeaderValue>(0);
    }
  }
}
