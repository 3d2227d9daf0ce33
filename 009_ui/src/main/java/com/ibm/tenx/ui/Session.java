package com.ibm.tenx.ui;

import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.servlet.UserAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.codec.binary.Base64;

/**
 * The framework's state for one browser session: the pages open in it, its downloads and its
 * pending auto authentication. It is kept in the HTTP session under the servlet's key ("10x:" plus
 * the context path) once saved, and is the current session of the thread serving a request
 * between set and clear.
 */
public class Session
  implements Serializable, HttpSessionBindingListener
{
  private static final long serialVersionUID = 1L;
  private static final Logger s_log = Logger.getLogger(Session.class);

  private static final ThreadLocal<Session> s_currentSession = new ThreadLocal<Session>();

  /**
   * The sessions bound to an HTTP session, in the order they were bound.
   */
  private static final Set<Session> s_sessions = Collections.synchronizedSet(new LinkedHashSet<Session>());

  private transient HttpSession _httpSession;
  private transient DownloadManager _downloadManager;
  private String _key;
  private String _id;
  private String _origination;
  private UserAgent _userAgent;
  private Date _created = new Date();
  private Date _lastAccessed = new Date();
  private Map<String, Page> _pagesById = new LinkedHashMap<String, Page>();
  private long _nextPageId = 1;
  private boolean _saved;
  private boolean _splashDisplayed;
  private User _autoAuthenticatedUser;
  private long _autoAuthenticationExpires;

  /**
   * A session of its own, bound to no HTTP session (see HeadlessSession).
   */
  public Session()
  {
    _id = "headless-" + System.identityHashCode(this);
  }

  /**
   * Creates the session for the request's HTTP session, creating that if needed. It is stored
   * under the given key when saved.
   */
  public Session(HttpServletRequest request, String key)
  {
    _key = key;
    _httpSession = request.getSession(true);
    _id = _httpSession.getId();
    _origination = request.getRemoteHost();
    if (_origination == null)
    {
      _origination = request.getRemoteAddr();
    }
    _userAgent = UserAgent.parse(request);
  }

  /**
   * Makes the session current for this thread and records the access.
   */
  public static void set(Session session)
  {
    s_currentSession.set(session);
    if (session != null)
    {
      session._lastAccessed = new Date();
    }
  }

  /**
   * @return the session of the request this thread serves, or null if there is none.
   */
  public static Session currentSession()
  {
    return s_currentSession.get();
  }

  public static void clear()
  {
    s_currentSession.remove();
  }

  /**
   * @return a copy of the list of live sessions (those kept in an HTTP session).
   */
  public static List<Session> getSessions()
  {
    synchronized (s_sessions)
    {
      return new ArrayList<Session>(s_sessions);
    }
  }

  /**
   * @return the live session with the given id, or null.
   */
  public static Session getSession(String id)
  {
    for (Session session : getSessions())
    {
      if (id != null && id.equals(session.getId()))
      {
        return session;
      }
    }
    return null;
  }

  /**
   * Called when a user logs in through the given session. The user's other sessions beyond the
   * allowed number of concurrent sessions are invalidated, oldest first, and so are other sessions
   * without a logged-in page that have been idle longer than the unauthenticated session
   * inactivity interval.
   */
  public static void invalidateOtherSessions(Session session, User user)
  {
    List<Session> usersSessions = new ArrayList<Session>();
    long now = System.currentTimeMillis();
    long idleLimit = com.ibm.tenx.core.System.getUnauthenticatedSessionInactivityInterval();
    for (Session other : getSessions())
    {
      if (other == session)
      {
        continue;
      }

      if (user != null && other.hasUser(user))
      {
        usersSessions.add(other);
      }
      else if (com.ibm.tenx.core.System.shouldInvalidateUnauthenticatedSessions() && !other.isAuthenticated()
        && now - other.getLastAccessed().getTime() > idleLimit)
      {
        other.invalidate("unauthenticated session inactive for more than " + idleLimit + " ms");
      }
    }

    int max = com.ibm.tenx.core.System.getMaxConcurrentSessions();
    if (max > 0)
    {
      // oldest first
      Collections.sort(usersSessions, new Comparator<Session>()
      {
        public int compare(Session s1, Session s2)
        {
          return s1.getLastAccessed().compareTo(s2.getLastAccessed());
        }
      });
      // the session logging in counts as one of the allowed sessions
      int excess = usersSessions.size() - (max - 1);
      for (int i = 0; i < excess; i++)
      {
        usersSessions.get(i).invalidate("maximum number of concurrent sessions (" + max + ") exceeded for " + user);
      }
    }
  }

  private boolean hasUser(User user)
  {
    for (Page page : getPages())
    {
      User pageUser = page.getUser();
      if (pageUser != null && pageUser.getId() != null && pageUser.getId().equals(user.getId()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Invalidates the HTTP session, which disposes this session's pages (see valueUnbound).
   */
  private void invalidate(String reason)
  {
    s_log.debug("invalidating session " + _id + ": " + reason);
    try
    {
      if (_httpSession != null)
      {
        _httpSession.invalidate();
        return;
      }
    }
    catch (IllegalStateException e)
    {
      // already invalidated
    }
    unbound();
  }

  public String getId()
  {
    return _id;
  }

  public HttpSession getSession()
  {
    return _httpSession;
  }

  public Date getCreated()
  {
    return _created;
  }

  public Date getLastAccessed()
  {
    return _lastAccessed;
  }

  /**
   * @return the host (or address) the session's first request came from.
   */
  public String getOrigination()
  {
    return _origination;
  }

  public UserAgent getUserAgent()
  {
    return _userAgent;
  }

  public synchronized DownloadManager getDownloadManager()
  {
    if (_downloadManager == null)
    {
      _downloadManager = new DownloadManager();
    }
    return _downloadManager;
  }

  public synchronized long getNextPageId()
  {
    return _nextPageId++;
  }

  /**
   * @return a copy of the pages open in this session.
   */
  public synchronized Collection<Page> getPages()
  {
    return new ArrayList<Page>(_pagesById.values());
  }

  public synchronized boolean hasPages()
  {
    return !_pagesById.isEmpty();
  }

  public synchronized void removePage(String id)
  {
    _pagesById.remove(id);
  }

  protected synchronized void addPage(Page page)
  {
    page.setSession(this);
    _pagesById.put(page.getId(), page);
  }

  /**
   * @return the page with the given id.
   * @throws ServiceException (session expired) if there is no such page.
   */
  public Page getPage(String id)
    throws ServiceException
  {
    return getPage(id, true);
  }

  /**
   * Returns the page with the given id. A page that has become dormant is disposed and counts as
   * absent.
   * 
   * @param throwIfNotFound whether an absent page throws rather than returns null.
   */
  public Page getPage(String id, boolean throwIfNotFound)
    throws ServiceException
  {
    Page page;
    synchronized (this)
    {
      page = (id == null) ? null : _pagesById.get(id);
    }

    if (page != null && page.isDormant())
    {
      disposePage(page, "page is dormant");
      page = null;
    }

    if (page == null && throwIfNotFound)
    {
      throw newPageNotFoundException(id);
    }
    return page;
  }

  /**
   * Returns the page with the given id, restoring it from the Base64 state the client kept for it
   * when this session no longer has it (e.g. after the HTTP session expired). Page.save never saves
   * a page with a logged-in user, so a state holding one was not made here.
   * 
   * @return the page, or null if the state does not hold the page with that id, holds it with a
   *         logged-in user, or holds a class that no saved page holds (see fromBytes).
   */
  public Page getPage(String id, String state)
    throws ServiceException
  {
    Page page = getPage(id, false);
    if (page != null || state == null || state.isEmpty())
    {
      return page;
    }

    try
    {
      Object restored = fromBytes(Base64.decodeBase64(state));
      if (!(restored instanceof Page) || !((Page)restored).getId().equals(id) || ((Page)restored).isLoggedIn())
      {
        s_log.error("Page state received for " + id + " does not hold that page");
        return null;
      }
      page = (Page)restored;
      addPage(page);
      _saved = false;
      s_log.debug("restored " + id + " from its saved state (" + state.length() + " bytes)");
      return page;
    }
    catch (Exception e)
    {
      s_log.error("Unable to restore page " + id + " from its saved state", e);
      return null;
    }
  }

  private static Object fromBytes(byte[] bytes)
    throws IOException, ClassNotFoundException
  {
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))
    {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
      {
        // A saved page holds only classes of the program (and ICU) and the JDK's values and
        // collections; an array is judged by its element type. Any other class is refused unloaded.
        String name = desc.getName().replaceFirst("^\\[+L(.*);$", "$1");
        if (!name.startsWith("[") && !name.matches("(com\\.ibm\\.(tenx|si|icu)|java\\.(lang|util|math|text))\\..+"))
        {
          throw new InvalidClassException(desc.getName(), "not a class of a saved page");
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null)
        {
          try
          {
            return Class.forName(desc.getName(), false, loader);
          }
          catch (ClassNotFoundException e)
          {
            // fall back to the default resolution
          }
        }
        return super.resolveClass(desc);
      }
    };
    try
    {
      return in.readObject();
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Returns the page the client asks for: the page with the client's page id if it is still open
   * under that name (and the client does not require a new page), else an open singleton page of
   * that name, else a new page created through the registry and initialized from the client info.
   */
  public Page getOrCreatePage(String name, ClientInfo clientInfo, PageRegistry registry)
    throws BaseException
  {
    // A client that requires a new page may leave the name to the registry (the web service pages).
    if (name == null && !clientInfo.requiresNewPage())
    {
      throw new BaseException(UIMessages.PAGE_NAME_NOT_SPECIFIED);
    }

    disposeDormantPages();

    if (!clientInfo.requiresNewPage())
    {
      Page page = null;
      try
      {
        page = getPage(clientInfo.getPageId(), false);
      }
      catch (ServiceException e)
      {
        // not thrown when not asked to
      }
      if (page != null && name.equalsIgnoreCase(page.getRegistryName()))
      {
        return page;
      }

      for (Page aPage : getPages())
      {
        if (aPage.isSingleton() && name.equalsIgnoreCase(aPage.getRegistryName()))
        {
          return aPage;
        }
      }
    }

    Page page = registry.newInstance(name);
    addPage(page);
    _saved = false;
    Page.setCurrentPage(page);
    page.init(clientInfo);

    enforceMaxPages(page);

    return page;
  }

  private void disposeDormantPages()
  {
    for (Page page : getPages())
    {
      if (page.isDormant())
      {
        disposePage(page, "page is dormant");
      }
    }
  }

  /**
   * Disposes the least recently used pages when the session holds more than the allowed number.
   */
  private void enforceMaxPages(Page keep)
  {
    int max = com.ibm.tenx.core.System.getMaxPagesPerSession();
    if (max <= 0)
    {
      return;
    }

    List<Page> pages = new ArrayList<Page>(getPages());
    pages.remove(keep);
    Collections.sort(pages, new Comparator<Page>()
    {
      public int compare(Page p1, Page p2)
      {
        return p1.getLastInteractiveAccess().compareTo(p2.getLastInteractiveAccess());
      }
    });
    int excess = pages.size() + 1 - max;
    for (int i = 0; i < excess; i++)
    {
      disposePage(pages.get(i), "maximum number of pages per session (" + max + ") exceeded");
    }
  }

  private void disposePage(Page page, String reason)
  {
    try
    {
      page.dispose(reason);
    }
    catch (Throwable t)
    {
      s_log.error(t);
    }
    // dispose returns early for a page already disposed, so make sure it is gone
    removePage(page.getId());
  }

  public ServiceException newPageNotFoundException(String id)
  {
    s_log.error(LogMessages.PAGE_NOT_FOUND.args(id, getStatus()));
    return new ServiceException(UIMessages.SESSION_HAS_EXPIRED.translate(),
      UIMessages.SESSION_HAS_EXPIRED_DESCRIPTION.translate(), ServiceException.SESSION_EXPIRED, isAuthenticated());
  }

  /**
   * @return whether a page of this session has a logged-in user.
   */
  public boolean isAuthenticated()
  {
    for (Page page : getPages())
    {
      if (page.isLoggedIn())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the user logged in on another page of this session from which the given page may
   * inherit authentication: that page must allow it, and be of the given page's class or of one
   * the given page names as a source.
   */
  public User getAlreadyAuthenticatedUser(Page page)
  {
    for (Page other : getPages())
    {
      if (other == page || !other.isLoggedIn() || !other.canAuthenticationBeInherited())
      {
        continue;
      }

      if (page == null || other.getClass() == page.getClass())
      {
        return other.getUser();
      }

      for (Class<? extends Page> c : page.getApplicationClassesToInheritAuthenticationFrom())
      {
        if (c.isInstance(other))
        {
          return other.getUser();
        }
      }
    }
    return null;
  }

  /**
   * Lets the next page requested within the given time be authenticated as the user without
   * asking for credentials (e.g. after a redirect that follows a successful login).
   */
  public synchronized void enableAutoAuthentication(User user, int milliseconds)
  {
    _autoAuthenticatedUser = user;
    _autoAuthenticationExpires = System.currentTimeMillis() + milliseconds;
    _saved = false;
  }

  /**
   * @return the auto-authenticated user (see enableAutoAuthentication), which is used up.
   */
  public User getAutoAuthenticatedUser()
  {
    return getAutoAuthenticatedUser(true);
  }

  /**
   * @param consume whether the auto authentication is used up by this call.
   * @return the user auto authentication was enabled for, or null if none or expired.
   */
  public synchronized User getAutoAuthenticatedUser(boolean consume)
  {
    User user = _autoAuthenticatedUser;
    if (user != null && System.currentTimeMillis() > _autoAuthenticationExpires)
    {
      user = null;
      _autoAuthenticatedUser = null;
    }
    if (consume)
    {
      _autoAuthenticatedUser = null;
    }
    return user;
  }

  public boolean hasSplashDisplayed()
  {
    return _splashDisplayed;
  }

  public void setSplashDisplayed(boolean splashDisplayed)
  {
    _splashDisplayed = splashDisplayed;
  }

  /**
   * Gives the HTTP session a new id (after a login), keeping this session in it.
   */
  public void replaceHttpSession(HttpServletRequest request)
  {
    if (request.getSession(false) == null)
    {
      return;
    }
    String oldId = _id;
    _id = request.changeSessionId();
    _httpSession = request.getSession(false);
    s_log.debug("HTTP session " + oldId + " replaced by " + _id);
  }

  public boolean isSaved()
  {
    return _saved;
  }

  /**
   * Stores this session in its HTTP session, so later requests of the session find it.
   */
  public void save()
  {
    _saved = true;
    if (_httpSession != null && _key != null)
    {
      try
      {
        _httpSession.setAttribute(_key, this);
      }
      catch (IllegalStateException e)
      {
        s_log.debug("HTTP session " + _id + " was invalidated before session could be saved");
      }
    }
  }

  /**
   * @return a short description of the open pages, e.g. "2 (PAGE3, PAGE5)".
   */
  public String getStatus()
  {
    Collection<Page> pages = getPages();
    StringBuilder sb = new StringBuilder();
    sb.append(pages.size());
    if (!pages.isEmpty())
    {
      sb.append(" (");
      boolean first = true;
      for (Page page : pages)
      {
        if (!first)
        {
          sb.append(", ");
        }
        sb.append(page.getId());
        first = false;
      }
      sb.append(")");
    }
    return sb.toString();
  }

  public void valueBound(HttpSessionBindingEvent event)
  {
    _httpSession = event.getSession();
    s_sessions.add(this);
  }

  /**
   * The HTTP session ended (or this session was removed from it): its pages are disposed.
   */
  public void valueUnbound(HttpSessionBindingEvent event)
  {
    unbound();
  }

  private void unbound()
  {
    s_sessions.remove(this);
    for (Page page : getPages())
    {
      disposePage(page, "session ended");
    }
    _saved = false;
  }

  @Override
  public String toString()
  {
    return "Session(" + _id + ")";
  }
}
