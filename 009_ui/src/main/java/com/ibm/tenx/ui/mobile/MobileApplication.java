/*
 * Runs an authenticated mobile app as a stack of full-screen views. showLogin pushes a login view
 * whose action calls doLogin. login then builds a FlowPanel as page content and pushes the home
 * view from createHomeView, clearing the stack. push hides the current top with an effect, records
 * it as the new view's back target and logical parent, and sets the URL fragment from the view
 * title. pop reverses this. Any fragment change, such as browser back, pops one view.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ComponentResizedEvent;
import com.ibm.tenx.ui.event.ComponentResizedListener;
import com.ibm.tenx.ui.event.FragmentEvent;
import com.ibm.tenx.ui.event.FragmentListener;
import com.ibm.tenx.ui.gwt.shared.command.SetPropertyCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.util.ValueUtil;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class MobileApplication extends AuthenticatedApplication implements ComponentResizedListener
{
  /**
   * The top entry is the visible view; entries below are hidden, or removed if they were not
   * stateful.
   */
  private Stack<MobileView> _views = new Stack<MobileView>();
  private boolean _debugPerformance;

  protected MobileApplication(String name, Object title)
  {
    super(name, title);

    setStyle(MobileApplication.class.getSimpleName());
    addStyle(getClass().getSimpleName());

    setRequiresRootLayoutPanel(false);

    // Every fragment change is routed to doFragmentChanged, which by default pops one view
    // whatever the new fragment is.
    addFragmentListener(new FragmentListener()
    {
      public void onFragmentChanged(FragmentEvent e)
      {
        doFragmentChanged(e.getFragment());
      }
    });

    addResizeListener(this);
  }

  @Override
  public void onComponentResized(ComponentResizedEvent e)
  {
  }

  @Override
  public void showLogin()
  {
    // A failed login opens an error dialog and leaves the login view in place so the user can
    // retry.
    LoginView login = createLoginView();

    login.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        LoginView lv = (LoginView) e.getSource();
        String username = lv.getUsername();
        String password = lv.getPassword();
        try
        {
          doLogin(username, password, false);
        }
        catch (AuthenticationException e2)
        {
          new ErrorDialog(e2).setVisible(true);
        }
      }
    });

    // Clears the page's components before the login view is pushed onto the stack.
    removeAll();
    push(login);
  }

  /**
   * Creates the app's login view.
   * 
   * @return Login view.
   */
  protected LoginView createLoginView()
  {
    String copyright = "\ufffd" + " " + Calendar.getInstance().get(Calendar.YEAR) + " Example Vendor.";
    return new LoginView(MobileIcon.ibmLogoDark(), getTitle(), copyright);
  }

  /**
   * The module-based navigation of the base application is refused here; screens come only from
   * the view stack.
   */
  @Override
  protected List<Module> createUserModules()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<Module> createModules()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Module createSettingsModule()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void login()
  {
    // Performance debugging is on only when the request parameter equals "true", ignoring case.
    _debugPerformance = getParameter("debugPerformance") != null && getParameter("debugPerformance").equalsIgnoreCase("true");
    set(Property.DEBUG_PERFORMANCE, _debugPerformance);

    FlowPanel content = new FlowPanel();
    content.setStyle(Style.CONTENT);
    setContent(content);

    // No effects are played and the stack is cleared, so the home view becomes the only entry.
    push(createHomeView(), null, null, true);
  }

  public void push(MobileView view)
  {
    push(view, EffectType.SLIDE_OUT_TO_LEFT, EffectType.SLIDE_IN_FROM_RIGHT);
  }

  public void push(MobileView view, EffectType currentViewExitEffect, EffectType newViewEntranceEffect)
  {
    push(view, currentViewExitEffect, newViewEntranceEffect, false);
  }

  /**
   * A view already under a Page is reused in place: it is not re-added, and its back link is kept.
   */
  public void push(MobileView view, EffectType currentViewExitEffect, EffectType newViewEntranceEffect, boolean removeAllViews)
  {
    boolean alreadyPresent = false;
    // Walks up the ancestors looking for a Page to find out whether the view is already attached.
    Component parent = view.getParent();
    while (parent != null)
    {
      if (parent instanceof Page)
      {
        alreadyPresent = true;
        break;
      }
      parent = parent.getParent();
    }

    if (!alreadyPresent)
    {
      view.getContent(); // trigger creation
    }

    if (removeAllViews)
    {
      _views.clear();
    }
    else if (!_views.isEmpty())
    {
      MobileView current = _views.peek();
      if (!alreadyPresent)
      {
        view.setBack(current);
      }
    }

    MobileView logicalParent = null;
    if (!_views.isEmpty())
    {
      logicalParent = _views.peek();
      // Saves the page scroll offset on the outgoing view before it is hidden.
      logicalParent.setPageScroll(Page.currentPage().getTop());

      if (currentViewExitEffect != null)
      {
        // The outgoing view is pinned to the page height so it keeps its size during the exit
        // effect; the pin is cleared after 350 ms.
        logicalParent.setMinHeight(Page.currentPage().getHeight());
        logicalParent.playEffectAndHide(currentViewExitEffect);
        logicalParent.set(Property.MIN_HEIGHT, null, 350L);
      }
      else
      {
        // Without an exit effect, the outgoing view is hidden only after 350 ms.
        logicalParent.set(Property.VISIBLE, false, 350L);
      }

      view.setVisible(true);

      if (newViewEntranceEffect != null)
      {
        if (alreadyPresent)
        {
          view.setMinHeight(Page.currentPage().getHeight());
          view.set(Property.MIN_HEIGHT, null, 350L);
        }
        else
        {
          // A view not yet on the page gets queued commands: the height pin at once and its
          // removal after 350 ms.
          view.queue(new SetPropertyCommand(Property.MIN_HEIGHT, ValueUtil.toValue(Page.currentPage().getHeight()), 0L));
          view.queue(new SetPropertyCommand(Property.MIN_HEIGHT, null, 350L));
        }
        view.playEffect(newViewEntranceEffect);
      }

      if (view.getTitle() != null)
      {
        setFragment(StringUtil.toURLParameter(view.getTitle()));
      }
    }

    // The view sits on top of the stack from here on; logicalParent is null for the first view.
    _views.push(view);
    view.setLogicalParent(logicalParent);

    if (!alreadyPresent)
    {
      FlowPanel content = (FlowPanel) getContent();
      content.add(view);
    }
  }

  public MobileView pop()
  {
    return pop(EffectType.SLIDE_OUT_TO_RIGHT, EffectType.SLIDE_IN_FROM_LEFT);
  }

  public MobileView pop(EffectType currentViewExitEffect, EffectType newViewEntranceEffect)
  {
    // remove menu panels
    for (Component c : new ArrayList<Component>(getComponents(true)))
    {
      if (c instanceof MenuPanel)
      {
        c.removeFromParent();
      }
    }

    // The last remaining view is never popped; with one view or none this returns null.
    if (_views.size() > 1)
    {
      MobileView top = _views.pop();

      boolean removeLogicalChildren = false;
      if (currentViewExitEffect != null)
      {
        top.setMinHeight(Page.currentPage().getHeight());
        // Stateful views are hidden so their state survives; others are removed with the effect.
        if (top.isStateful())
        {
          top.playEffectAndHide(currentViewExitEffect);
          top.set(Property.MIN_HEIGHT, null, 350L);
        }
        else
        {
          top.removeFromParent(currentViewExitEffect);
          removeLogicalChildren = true;
        }
      }
      else
      {
        if (top.isStateful())
        {
          top.setVisible(false);
        }
        else
        {
          Panel panel = (Panel) top.getParent();
          panel.remove(top);
          removeLogicalChildren = true;
        }
      }

      // When the top view was removed, views pushed from it, found by logical parent, are detached
      // and dropped from the stack too.
      if (removeLogicalChildren)
      {
        for (Component c : new ArrayList<Component>(getComponents(true)))
        {
          if (c instanceof MobileView)
          {
            if (((MobileView) c).getLogicalParent() == top)
            {
              c.removeFromParent();
              _views.remove(c);
            }
          }
        }
      }

      MobileView newTop = _views.peek();

      newTop.setVisible(true);
      if (newViewEntranceEffect != null)
      {
        newTop.setMinHeight(Page.currentPage().getHeight());
        newTop.playEffect(newViewEntranceEffect);
        newTop.set(Property.MIN_HEIGHT, null, 350L);
      }

      // A table view being shown again clears its active row.
      if (newTop instanceof TableView)
      {
        ((TableView) newTop).clearActive();
      }

      setFragment(StringUtil.toURLParameter(newTop.getTitle()));

      return top;
    }
    else
    {
      return null;
    }
  }

  @Override
  public boolean isMobile()
  {
    return true;
  }

  protected void doFragmentChanged(String fragment)
  {
    pop();
  }

  @Override
  public synchronized ArrayList<ComponentUpdate> fireEvent(List<ComponentUpdate> clientUpdates, ComponentEvent event)
  {
    // Ignore events arriving within 500 ms of the last interactive access
    if (System.currentTimeMillis() - getLastInteractiveAccess().getTime() < 500)
    {
      return new ArrayList<ComponentUpdate>();
    }

    ArrayList<ComponentUpdate> serverUpdates = super.fireEvent(clientUpdates, event);

    return serverUpdates;
  }

  /**
   * Supplies the first view that login pushes after a successful sign-in.
   */
  protected abstract MobileView createHomeView();
}
