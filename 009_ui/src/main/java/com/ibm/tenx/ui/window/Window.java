package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.util.FocusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A general popup window. This represents a window that draws on top of the
 * content of the <code>Page</code>. It can be moved, resized, closed,
 * minimized, and maximized. A window can be added to a <code>Page</code> by
 * calling {@link #setVisible(boolean)} with a value of <code>true</code>.
 * <p>
 * To create a full-size window, call {@link #setMaximized()}.
 * <p>
 * This class contains only generic functionality. In general, an application
 * would use one of the subclasses:
 * <ul>
 * <ul>{@link Dialog}</ul>
 * <ul>{@link MessageDialog}</ul>
 * <ul>{@link ConfirmationDialog}</ul>
 * <ul>{@link SuccessDialog}</ul>
 * <ul>{@link WarningDialog}</ul>
 * <ul>{@link ErrorDialog}</ul>
 * <ul>{@link PromptDialog}</ul>
 * </ul>
 * 
 */
public class Window
    extends Component
    implements Draggable
{
  public enum WindowTransition
  {
    NONE, FADE, SLIDE_SOUTH, SLIDE_NORTH, SLIDE_EAST, SLIDE_WEST, SLIDE_LEADING, SLIDE_TRAILING, SCALE_UP_SUBTLE,
    SCALE_DOWN_SUBTLE, SCALE_UP_EXTREME, SCALE_DOWN_EXTREME
  }

  /**
   * Limit on open windows per page; show() refuses new windows beyond it, except error dialogs.
   */
  private static int s_maxOpenWindows = 20;
  private static boolean s_checkForUnsavedChangesByDefault = true;
  private List<WindowClosingListener> _closingListeners = new ArrayList<WindowClosingListener>();
  private List<WindowListener> _listeners = new ArrayList<WindowListener>();
  /**
   * Starts true: a window closed without an explicit okay counts as cancelled.
   */
  private boolean _cancelled = true;
  /**
   * The default is read at construction; later changes to it leave existing windows as they are.
   */
  private boolean _checkForUnsavedChanges = s_checkForUnsavedChangesByDefault;
  private Component _focusAtTimeOfCreation;

  private static WindowTransition s_defaultTransition = WindowTransition.SCALE_UP_SUBTLE;
  private WindowTransition _transition;

  // the icon for the window
  private Icon _icon;

  public static WindowTransition getDefaultTransition()
  {
    return s_defaultTransition;
  }

  public static void setDefaultTransition(WindowTransition transition)
  {
    // A null default is stored as NONE, so setTransition never ends up with null.
    s_defaultTransition = transition == null ? WindowTransition.NONE : transition;
  }

  /**
   * Creates a Window with the default properties
   * 
   * @param title the title to display in the header of the window
   * @param width the initial width of the window
   * @param height the initial height of the window
   * @param modal if the window should be modal
   * @param minimizable if the window can be minimized
   * @param maximizable if the window can be maximized
   * @param closable if the window can be closed
   */
  public Window(Object title, int width, int height, boolean modal, boolean minimizable, boolean maximizable,
      boolean closable)
  {
    addStyle(Window.class.getSimpleName());
    // set all of the properties on the window per the specified arguments or the
    // defaults defined by the subclass

    setTitle(StringUtil.toString(title));

    // defaults
    int headerHeight = 23;
    int borderThickness = 7;
    boolean draggable = true;
    boolean resizable = true;

    setBorderThickness(borderThickness);
    setClosable(closable);
    setDraggable(draggable);
    setHeaderHeight(headerHeight);
    setHeight(height);
    setMaximizable(maximizable);
    // setModal runs after this and clears minimizable for modal windows, so the order matters.
    setMinimizable(minimizable);
    setModal(modal);
    setResizable(resizable);
    setState(WindowState.NORMAL);
    setWidth(width);

    // translated tooltip texts for the buttons in the header
    Map<String, String> textStrings = new HashMap<String, String>();
    textStrings.put("minimize", UIMessages.MINIMIZE.translate());
    textStrings.put("maximize", UIMessages.MAXIMIZE.translate());
    textStrings.put("restore", UIMessages.RESTORE.translate());
    textStrings.put("close", UIMessages.CLOSE.translate());
    set(Property.TEXT_STRINGS, textStrings);

    // windows are automatically added to the page via the show/hide methods so
    // make sure they are hidden by default
    super.setVisible(false);

    // windows need to remember the focus, at the time they were opened, so the
    // focus can be returned when the window is dismissed
    _focusAtTimeOfCreation = Page.currentPage().getFocus();

    // Runs last so the transition option goes in with the other properties.
    setTransition(getDefaultTransition());
  }

  public void setWindowPartner(Component partner)
  {
    setMisc("windowPartner", partner.getId());
  }

  protected ComponentType getType()
  {
    return ComponentType.WINDOW;
  }

  /**
   * @return the transition used to display the window
   */
  public WindowTransition getTransition()
  {
    return _transition;
  }

  /**
   * @param transition the transition used to display the window
   */
  public void setTransition(WindowTransition transition)
  {
    // Null falls back to the current default transition.
    _transition = transition == null ? getDefaultTransition() : transition;
    putElement(Property.OPTIONS, "windowTransition", _transition.toString());
  }

  /**
   * @param closable true if a close button should be displayed on the window
   */
  public void setClosable(boolean closable)
  {
    set(Property.CLOSABLE, closable);
  }

  /**
   * @return true if a close button should be displayed on the window
   */
  public boolean isClosable()
  {
    return getBoolean(Property.CLOSABLE);
  }

  /**
   * @param maximizable true if the window can be maximized by the user
   */
  public void setMaximizable(boolean maximizable)
  {
    set(Property.MAXIMIZABLE, maximizable);
  }

  /**
   * @return true if the window can be maximized by the user
   */
  public boolean isMaximizable()
  {
    return getBoolean(Property.MAXIMIZABLE);
  }

  /**
   * @param minimizable true if the window can be minimized by the user
   */
  public void setMinimizable(boolean minimizable)
  {
    // Has no effect on a modal window, so modal windows stay non-minimizable.
    if (!isModal())
    {
      set(Property.MINIMIZABLE, minimizable);
    }
  }

  /**
   * @return true if the window can be minimized by the user
   */
  public boolean isMinimizable()
  {
    return getBoolean(Property.MINIMIZABLE);
  }

  /**
   * @param resizable true if the window can be resized by the user
   */
  public void setResizable(boolean resizable)
  {
    set(Property.RESIZABLE, resizable);
  }

  /**
   * @return true if the window can be resized by the user
   */
  public boolean isResizable()
  {
    return getBoolean(Property.RESIZABLE);
  }

  /**
   * Maximizes the window.
   */
  public void setMaximized()
  {
    setState(WindowState.MAXIMIZED);
  }

  /**
   * Sets the state of the window (normal vs. maximized vs. minimized).
   * 
   * @param state the state to set
   */
  public void setState(WindowState state)
  {
    if (getState() != state)
    {
      set(Property.WINDOW_STATE, state);
    }
  }

  /**
   * @return the current state of the window
   */
  public WindowState getState()
  {
    return (WindowState) get(Property.WINDOW_STATE);
  }

  /**
   * Sets the specified component as the main content of the window (e.g.
   * displays the component within the body of the window).
   * 
   * @param content the content to set
   */
  public void setContent(Component content)
  {
    Component existing = getContent();

    if (existing != null)
    {
      removeElement(Property.COMPONENTS, existing);
    }

    addElement(Property.COMPONENTS, content);
  }

  /**
   * @return the component that has been set to be the content of the window
   */
  public Component getContent()
  {
    List<Component> components = (List<Component>) getList(Property.COMPONENTS);
    // The content is always the first component.
    return components == null || components.isEmpty() ? null : components.get(0);
  }

  /**
   * @param modal true if this window is modal; a modal window cannot be
   *          minimized
   */
  public void setModal(boolean modal)
  {
    set(Property.MODAL, modal);

    if (modal)
    {
      setMinimizable(false);
    }
  }

  /**
   * @return true if this window is modal
   */
  public boolean isModal()
  {
    return getBoolean(Property.MODAL);
  }

  /**
   * Sets the icon for the window
   * 
   * @param icon the icon
   */
  public void setIcon(Icon icon)
  {
    _icon = icon;
    set(Property.ICON, icon);
  }

  public String getIcon()
  {
    if (_icon != null)
    {
      IconDefinition iconDefn = _icon.getDefinition();

      if (iconDefn == null)
      {
        return _icon.getStyle();
      }

      return iconDefn.getName();
    }

    return null;
  }

  /**
   * Adds a window listener. This listener will be notified when the the window
   * is closed
   * 
   * @param l the listener
   */
  public void addListener(WindowListener l)
  {
    if (!_listeners.contains(l))
    {
      _listeners.add(l);
    }
  }

  public void removeListener(WindowListener l)
  {
    _listeners.remove(l);
  }

  /**
   * Adds a window closing listener. This listener will be notified when the the
   * window is about to be closed and may veto the close operation if desired.
   * 
   * @param l the listener
   */
  public void addClosingListener(WindowClosingListener l)
  {
    if (!_closingListeners.contains(l))
    {
      _closingListeners.add(l);
    }
  }

  public void removeClosingListener(WindowClosingListener l)
  {
    _closingListeners.remove(l);
  }

  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType())
    {
      case WINDOW_CLOSING:
        // A close request from the client goes through close(), so unsaved-changes checks and
        // closing listeners still apply.
        close();

        break;
      default:
        super.fireEvent(e);
    }
  }

  protected boolean fireWindowClosing()
  {
    WindowClosingEvent e = new WindowClosingEvent(this);

    // Stops at the first veto; later listeners are not told.
    for (WindowClosingListener l : _closingListeners)
    {
      l.onWindowClosing(e);

      if (e.isCancelled())
        return false;
    }

    return true;
  }

  protected void fireWindowClosed()
  {
    WindowEvent e = new WindowEvent(this);

    for (WindowListener l : new ArrayList<WindowListener>(_listeners))
    {
      l.windowClosed(e);
    }
  }

  public void setVisible(boolean visible)
  {
    super.setVisible(visible);

    // Only a window without a parent is shown, so showing an open window again does nothing more.
    if (getParent() == null && visible)
    {
      show();
    }
    else if (!visible)
    {
      hide();
    }
  }

  /**
   * Shows the window.
   */
  public void show()
  {
    Page page = getPage();

    // Error dialogs are exempt so the limit message itself can always be shown.
    if (page.getOpenWindows().size() >= s_maxOpenWindows && !(this instanceof ErrorDialog))
    {
      // This window is not shown; only the error dialog appears.
      new ErrorDialog(UIMessages.ERROR, UIMessages.MAXIMUM_NUMBER_OF_OPEN_WINDOWS_EXCEEDED).setVisible(true);
      return;
    }

    // the component needs to be visible
    if (!isVisible())
    {
      super.setVisible(true);
    }

    // Opening a window while a modal one is open makes the new one modal too, so it is not hidden
    // behind it.
    if (!isModal())
    {
      // if any currently opened window is modal, then this window becomes modal
      for (Window w : page.getOpenWindows())
      {
        if (w.isModal())
        {
          setModal(true);

          break;
        }
      }
    }

    // make sure this is on the page
    page.add(this);

    Component currentFocus = page.getFocus();

    // Focus is moved only if it is not already inside this window.
    if (currentFocus == null || !contains(currentFocus, true))
    {
      setDefaultFocus();
    }
  }

  /**
   * Sets the default focus of the window, unless it is a splash window.
   */
  public void setDefaultFocus()
  {
    // Splash windows (AUTO_CLOSE) never take focus.
    if (!getBoolean(Property.AUTO_CLOSE))
    {
      initTabPanels();
      FocusUtil.setDefaultFocus(this);
    }
  }

  protected void initTabPanels()
  {
    List<Component> children = getComponents(true);

    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof TabPanel)
        {
          TabPanel tabPanel = (TabPanel) child;

          if (tabPanel.getSelectedTab() == null)
          {
            tabPanel.selectFirstEnabledTab();
          }
        }
      }
    }
  }

  /**
   * Hides the window
   */
  public void hide()
  {
    close();
  }

  /**
   * Closes the window and indicates that it was cancelled by the user.
   */
  public void close()
  {
    close(true);
  }

  /**
   * Closes the window.
   * 
   * @param cancelled true if the dialog was cancelled
   */
  public void close(boolean cancelled)
  {
    close(cancelled, true);
  }

  /**
   * Closes the Window dialog.
   * 
   * @param cancelled -- true if the dialog was cancelled
   * @param fireWindowClosing -- Should listeners be notified
   */
  public void close(boolean cancelled, boolean fireWindowClosing)
  {
    // Saved so a vetoed close leaves the cancelled flag as it was.
    boolean origCancelled = _cancelled;

    // an okay that already happened is not overridden by a later cancel
    if (_cancelled)
    {
      _cancelled = cancelled;
    }

    if (fireWindowClosing)
    {
      if (_checkForUnsavedChanges && hasUnsavedChanges())
      {
        // Close is deferred; the warning dialog closes this window later with closing checks
        // turned off.
        showUnsavedChangesWarning(cancelled);
        _cancelled = origCancelled;
        return;
      }
      else if (!fireWindowClosing())
      {
        _cancelled = origCancelled;
        return;
      }
    }

    // setCancelled only lowers the flag, so an earlier okay (false) is kept, e.g. close(true)
    // after doOkay stays not cancelled.
    super.setVisible(false);
    setCancelled(cancelled);

    // remove from the page before window closed is fired
    Component parent = getParent();

    // windowClosed fires only if the window was on a page, and only after it is removed from it.
    if (parent != null)
    {
      removeFromParent();
      fireWindowClosed();
    }

    if (_focusAtTimeOfCreation != null && _focusAtTimeOfCreation.canReceiveFocus(true))
    {
      // Focus goes back to the component focused when the window was created, unless another focus
      // command is already queued.
      if (!Page.currentPage().isFocusCommandQueued())
      {
        // give back focus from before the window was created
        _focusAtTimeOfCreation.focus();
      }
    }
  }

  /**
   * If cancelled, the new value overrides the previous value. If not cancelled,
   * the old value always takes precedence.
   * 
   * @param cancelled true if the window was cancelled
   */
  public void setCancelled(boolean cancelled)
  {
    // A cancelled flag can change to okay, but okay never turns back into cancelled.
    if (_cancelled)
    {
      _cancelled = cancelled;
    }
  }

  /**
   * @return true if the window was cancelled
   */
  public boolean isCancelled()
  {
    return _cancelled;
  }

  /**
   * Override this to take some sort of action when the cancel button is
   * clicked.
   */
  protected void doCancel()
  {
    setCancelled(true);
    close();
  }

  /**
   * Override this to take some sort of action when the okay button is clicked.
   */
  protected void doOkay()
  {
    close(false);
  }

  private void setHeaderHeight(int headerHeight)
  {
    set(Property.WINDOW_HEADER_HEIGHT, headerHeight);
  }

  private void setBorderThickness(int borderThickness)
  {
    set(Property.WINDOW_BORDER_THICKNESS, borderThickness);
  }

  /**
   * Sets the title to display for the window.
   * 
   * @param title the title to set
   */
  public void setTitle(Object title)
  {
    set(Property.TITLE, StringUtil.toString(title));
  }

  /**
   * @return the title displayed for this window
   */
  public String getTitle()
  {
    return getString(Property.TITLE);
  }

  /**
   * @param draggable true if the a window should be draggable by the user
   */
  public void setDraggable(boolean draggable)
  {
    set(Property.DRAGGABLE, draggable);
  }

  /**
   * @return true if a the window is draggable by the user
   */
  public boolean isDraggable()
  {
    return getBoolean(Property.DRAGGABLE);
  }

  /**
   * Not supported: although windows are draggable by the user, they never fire
   * drag events.
   */
  public void addDragListener(DragListener l)
  {
    // Always throws; removeDragListener does nothing, for the same reason.
    throw new UnsupportedOperationException("Despite being draggable, Windows do not fire drag events.");
  }

  public void removeDragListener(DragListener l)
  {
    
  }
  
  public void bringToFront()
  {
    focus();
  }

  public static void setMaxOpenWindows(int maxOpenWindows)
  {
    s_maxOpenWindows = maxOpenWindows;
  }

  public static int getMaxOpenWindows()
  {
    return s_maxOpenWindows;
  }

  /**
   * Turn the specified window into a splash screen (a window which pops up on
   * the screen, holds focus, and disappears after a certain period of time).
   */
  public void splash()
  {
    // Splash windows close themselves after 2000 ms, are modal, and cannot be closed, resized or
    // minimized by the user.
    addStyle(Style.SPLASH);
    set(Property.AUTO_CLOSE, true);
    set(Property.DELAY, 2000);
    set(Property.WAIT_UNTIL_MOUSE_MOVES, false);
    setClosable(false);
    setMaximizable(false);
    setMinimizable(false);
    setModal(true);
    setResizable(false);
    setVisible(true);
  }

  /**
   * @return true if this is a splash window
   */
  public boolean isSplash()
  {
    return getBoolean(Property.AUTO_CLOSE);
  }

  public void setCheckForUnsavedChanges(boolean checkForUnsavedChanges)
  {
    _checkForUnsavedChanges = checkForUnsavedChanges;
  }

  public static void setCheckForUnsavedChangesByDefault(boolean checkForUnsavedChangesByDefault)
  {
    s_checkForUnsavedChangesByDefault = checkForUnsavedChangesByDefault;
  }

  protected boolean hasUnsavedChanges()
  {
    return UnsavedChangesListener.hasAnyFormsWithUnsavedChanges(this);
  }

  protected void showUnsavedChangesWarning(boolean wasCancelled)
  {
    new UnsavedChangesListener.UnsavedChangesDialog(this, wasCancelled).setVisible(true);
  }

  @Override
  public void setHeight(Extent height)
  {
    // Percent or other relative extents throw; only pixel sizes are accepted.
    if (height.getType() != ExtentType.PIXELS)
    {
      throw new RuntimeException("Only px-based heights are supported!");
    }

    super.setHeight(height);
  }

  @Override
  public void setWidth(Extent width)
  {
    if (width.getType() != ExtentType.PIXELS)
    {
      throw new RuntimeException("Only px-based widths are supported!");
    }

    super.setWidth(width);
  }

  public void setDragText(Object text)
  {
    set(Property.DRAG_TEXT, StringUtil.toString(text));
  }
}
