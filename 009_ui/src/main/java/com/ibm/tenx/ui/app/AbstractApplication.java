/*
 * Base page for a module-based application. At init it either authenticates the request's user,
 * shows a login, or logs in directly. login() then builds the page content and lets subclasses
 * open their default modules. Main, settings, help and user modules come from subclass factory
 * methods, are filtered by grant checks and cached in fields. Lookups by class, name or identifier
 * walk each module tree depth-first. A fragment listener added in the constructor selects the
 * module whose name matches the URL fragment, but only once any required login has happened.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.event.FragmentEvent;
import com.ibm.tenx.ui.event.FragmentListener;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Abstract class for applications.
 * 
 */
public abstract class AbstractApplication extends Page
{
  /**
   * Cached top-level modules the user is granted; null means not yet built or built empty, so
   * getModules rebuilds it from createModules on the next call.
   */
  protected List<Module> _modules;
  /**
   * Stays null when createSettingsModule returns null or an ungranted module, so the factory is
   * called again on every later access.
   */
  protected Module _settingsModule;
  protected Module _helpModule;
  protected Module _selectedModule;
  protected boolean _authRequired = false;
  /**
   * Null until at least one granted user module is found.
   */
  protected List<Module> _userModules;

  protected AbstractApplication(Object title)
  {
    this(title, false);
  }

  /**
   * Constructs a page with title.
   * 
   * @param title
   * 
   */
  protected AbstractApplication(Object title, boolean singleton)
  {
    super(title, singleton);
    addFragmentListener(new FragmentListener() {
      @Override
      public void onFragmentChanged(FragmentEvent e)
      {
        // Fragments arriving before login are ignored, so a deep link cannot open a module for an
        // anonymous user.
        if (isAuthenticationRequired() && !isLoggedIn())
        {
          return;
        }
        String f = e.getFragment();
        if (f == null || f.isEmpty())
        {
          return;
        }
        // The lookup matches the fragment against module names without regard to case, across
        // main, settings and user modules; selectModule then gets the fragment string, not the
        // found module.
        Module m = getModule(f);
        if (m != null)
        {
          selectModule(f);
        }
      }
    });
  }

  public boolean isAuthenticationRequired()
  {
    return _authRequired;
  }

  public void setAuthenticationRequired(boolean authRequired)
    throws IllegalArgumentException
  {
    _authRequired = authRequired;
  }

  /**
   * Open the default module.
   * 
   */
  @Override
  public void init()
  {
    // An application that already has a user, or does not require authentication, goes straight to
    // login().
    if (isAuthenticationRequired() && getUser() == null)
    {
      Context ctx = Context.currentContext();
      if (ctx instanceof WebAppContext)
      {
        try
        {
          HttpServletRequest request = ((WebAppContext)ctx).getRequest();
          User user = authenticate(request);
          setUser(user);
          // Reached only if authenticate did not throw, so login() always sees the user that was
          // just set.
          login();
        }
        catch (AuthenticationException e)
        {
          handleAuthenticationException(e);
        }
      }
      else
      {
        showLogin();
      }
    }
    else
    {
      login();
    }
  }

  public void login()
  {
    // Clears the module cache so that grants are checked again for the current user.
    _modules = null;
    Context ctx = Context.currentContext();
    if (ctx instanceof WebAppContext)
    {
      String remoteAddress = ((WebAppContext)ctx).getRequest()
        .getRemoteAddr();
      // Records a successful login with the client's address, only when running in a web request
      // context.
      updateAuthenticationHistory(remoteAddress, true);
    }
    try
    {
      // If createContent throws, the error message becomes the content and setDefaultContent is
      // skipped.
      setContent(createContent());
      setDefaultContent();
    }
    catch (BaseException e)
    {
      setContent(new ErrorMessage(e));
    }
  }

  /**
   * Subclasses create any content (other than modules and sidebar) they want
   * to add to the main content area, or null.
   */
  protected abstract Component createContent()
    throws BaseException;

  /**
   * Passes when the list is non-empty. An empty list passes only if a granted settings module
   * exists and has either no submodules or at least one granted one. Example: an empty list and a
   * settings module whose two submodules are both ungranted throws.
   */
  protected void assertAccessGranted(List<Module> accessibleModules)
    throws BaseException
  {
    if (accessibleModules.isEmpty())
    {
      // If the settings module is the only one authorized, just show it
      Module settingsModule = getSettingsModule();
      if (settingsModule == null)
        throw new BaseException(UIMessages.ACCESS_HAS_NOT_BEEN_GRANTED);
      
      List<Module> subs = settingsModule.getSubmodules();
      if (subs.isEmpty())
        return;
      
      for (Module sub : subs)
      {
        if (sub.isGranted())
          return;
      }
      throw new BaseException(UIMessages.ACCESS_HAS_NOT_BEEN_GRANTED);
    }
  }

  /**
   * Subclasses should override to open the first modules when necessary.
   */
  protected abstract void setDefaultContent();

  public List<Module> getModules()
  {
    if (_modules == null)
    {
      _modules = new ArrayList<Module>();
      // Only direct children are checked. Example: a granted module with submodules A (not
      // granted) and B (granted) is kept; with neither granted it is dropped.
      for (Module m : createModules())
      {
        boolean allowed = m.isGranted();

        // A container module is only granted if it has
        // a child that is granted
        if (allowed && !m.getSubmodules().isEmpty())
        {
          allowed = false;
          for (Module sub : m.getSubmodules())
          {
            if (sub.isGranted())
            {
              allowed = true;
              break;
            }
          }
        }

        if (allowed)
        {
          _modules.add(m);
        }
      }
    }
    // An empty result is not cached; a fresh empty list is returned, and createModules runs again
    // on the next call.
    if (_modules.isEmpty())
    {
      _modules = null;
      return new ArrayList<Module>();
    }
    return _modules;
  }

  /**
   * Returns the module of a specified class.
   */
  public Module getModule(Class<? extends Module> clazz)
  {
    Module module = null;
    List<Module> modules = getModules();
    for (Module m : modules)
    {
      // The first top-level tree containing an exact class match wins, searched depth-first.
      module = getModule(m, clazz);
      if (module != null)
        break;
    }
    return module;
  }

  public Module getSettingsModule()
  {
    if (_settingsModule == null)
    {
      _settingsModule = createSettingsModule();
      if (_settingsModule != null && !_settingsModule.isGranted())
        _settingsModule = null;
    }
    return _settingsModule;
  }

  public List<Module> getUserModules()
  {
    // Only display user modules for secure apps.
    if (!isAuthenticationRequired())
      return null;

    if (_userModules == null)
    {
      List<Module> modules = createUserModules();
      if (modules != null)
      {
        for (Module m : modules)
        {
          if (m.isGranted())
          {
            if (_userModules == null)
              _userModules = new ArrayList<Module>();
            _userModules.add(m);
          }
        }
      }
    }
    return _userModules;
  }

  /**
   * Returns the user modules, if any.
   * 
   * @see AbstractApplication#getUserModules
   */
  protected List<Module> createUserModules()
  {
    return null;
  }

  public Module getHelpModule()
  {
    if (_helpModule == null)
    {
      // A null result is not cached, so createHelpModule is called on each access until it returns
      // a module.
      _helpModule = createHelpModule();
    }
    return _helpModule;
  }

  /**
   * Convenience method.
   * 
   * @return application owning current thread
   */
  public static AbstractApplication currentApplication()
  {
    // Casts the current page, so it fails with a ClassCastException if that page is not an
    // application.
    return (AbstractApplication)currentPage();
  }

  /**
   * Returns the modules for this application. Subclasses must override this
   * abstract method.
   */
  public abstract List<? extends Module> createModules();

  public abstract Module createSettingsModule();

  public Module createHelpModule()
  {
    return null;
  }

  /**
   * Opens a module of a specified class.
   */
  public abstract void open(Class<? extends Module> clazz);

  public abstract void selectModule(Module m);

  public abstract void selectModule(String id);

  /**
   * Returns the module of a specified class, or create it if there is none.
   */
  protected Module getOrCreateModule(Class<? extends Module> clazz)
  {
    Module m = getModule(clazz);
    if (m == null)
    {
      try
      {
        // Uses the class's no-arg constructor; the new instance is not added to the module cache.
        m = clazz.newInstance();
      }
      catch (InstantiationException e)
      {
        throw new BaseRuntimeException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new BaseRuntimeException(e);
      }
      // An ungranted module is swapped for a placeholder that shows an unauthorized message.
      if (!m.isGranted())
        m = new NotAuthorizedModule();
    }
    return m;
  }

  protected Module getModule(Module module, Class<? extends Module> clazz)
  {
    Module m = null;
    // Compares exact runtime classes, so a subclass of clazz does not match.
    if (module.getClass() == clazz)
    {
      m = module;
    }
    else
    {
      // Search sub-modules
      for (Module sub : module.getSubmodules())
      {
        m = getModule(sub, clazz);
        if (m != null)
          break;
      }
    }
    return m;
  }

  /**
   * Gets the module identified by the identifier, or null.
   */
  public Module getModule(Identifier id)
  {
    // Searches only the main module trees, unlike the name lookup, which also covers settings and
    // user modules.
    for (Module m : getModules())
    {
      Module t = getModule(m, id);
      if (t != null)
        return t;
    }
    return null;
  }

  public Module getModule(String id)
  {
    for (Module m : getModules())
    {
      Module t = getModule(m, id);
      if (t != null)
        return t;
    }
    Module settings = getSettingsModule();
    if (settings != null)
    {
      Module t = getModule(settings, id);
      if (t != null)
        return t;
    }
    List<Module> umodules = getUserModules();
    if (umodules != null)
    {
      for (Module m : umodules)
      {
        Module t = getModule(m, id);
        if (t != null)
          return t;
      }
    }
    return null;
  }

  protected static Module getModule(Module m, String id)
  {
    // A parent is checked before its children, so when two modules share a name the shallower,
    // earlier one is returned.
    if (ObjectUtil.equalsIgnoreCase(m.getName(), id))
      return m;

    for (Module child : m.getSubmodules())
    {
      Module t = getModule(child, id);
      if (t != null)
        return t;
    }
    return null;
  }

  protected static Module getModule(Module m, Identifier id)
  {
    // Compares identifiers with a null-tolerant equality, then recurses depth-first into the
    // submodules.
    if (ObjectUtil.equals(m.getIdentifier(), id))
      return m;

    for (Module child : m.getSubmodules())
    {
      Module t = getModule(child, id);
      if (t != null)
        return t;
    }

    return null;
  }

  /**
   * Used to identify the module that appears selected.
   * 
   * @param m
   */
  public void setSelectedModule(Module m)
  {
    _selectedModule = m;
  }

  public Module getSelectedModule()
  {
    return _selectedModule;
  }

  /**
   * Module shown in place of a module that is not granted.
   */
  protected final static class NotAuthorizedModule extends Module
  {
    /**
     * The private constructor means only the enclosing class creates these placeholders.
     */
    private NotAuthorizedModule()
    {
      super(UIMessages.UNAUTHORIZED);
    }

    @Override
    protected Component createContent()
    {
      return new ErrorMessage(UIMessages.UNAUTHORIZED);
    }
  }
}
