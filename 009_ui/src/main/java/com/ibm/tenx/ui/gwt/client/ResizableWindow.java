/*
 * Builds a floating GWT window laid out as a 3x3 grid: the centre cell holds one content
 * component, the eight edge cells act as resize handles, and the title bar is the move handle. The
 * constructor reads ComponentValues, shrinks any requested size that is larger than the page, and
 * defers applying the content size to SetContentSizeCommand. setParent must run next; it attaches
 * the move and resize drag controllers, which drive moveBy and setContentSize. State changes
 * between normal, minimized and maximized save and restore the earlier geometry. Modal and
 * auto-close windows install a native event preview, and hiding removes the window, its glass and
 * its taskbar button and then fires a CloseEvent.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.AbstractDragController;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.allen_sauer.gwt.dnd.client.drop.BoundaryDropController;
import com.allen_sauer.gwt.dnd.client.util.Location;
import com.allen_sauer.gwt.dnd.client.util.WidgetLocation;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResizableWindow extends FocusPanel implements IComponent, HasCloseHandlers<ResizableWindow>
{
  /**
   * Smallest content height or width, in pixels, that a north or west resize may produce, and the
   * narrowest the title area may become in setContentSize.
   */
  private static final int MIN_WIDGET_SIZE = 10;

  /**
   * Single-bit flags. A corner direction ORs two of them, and ResizeDragController tests each bit
   * with &, so NORTH_EAST is 2 | 1 = 3 and passes both the north test and the east test.
   */
  private static final int DIRECTION_EAST = 1;
  private static final int DIRECTION_NORTH = 2;
  private static final int DIRECTION_SOUTH = 4;
  private static final int DIRECTION_WEST = 8;

  /**
   * Each handle's bits are paired with letters that setupCell uppercases into its cell's style
   * class, so "ne" becomes RESIZE_NE.
   */
  private static final Direction EAST = new Direction(DIRECTION_EAST, "e");
  private static final Direction NORTH = new Direction(DIRECTION_NORTH, "n");
  private static final Direction NORTH_EAST = new Direction(DIRECTION_NORTH | DIRECTION_EAST, "ne");
  private static final Direction NORTH_WEST = new Direction(DIRECTION_NORTH | DIRECTION_WEST, "nw");
  private static final Direction SOUTH = new Direction(DIRECTION_SOUTH, "s");
  private static final Direction SOUTH_EAST = new Direction(DIRECTION_SOUTH | DIRECTION_EAST, "se");
  private static final Direction SOUTH_WEST = new Direction(DIRECTION_SOUTH | DIRECTION_WEST, "sw");
  private static final Direction WEST = new Direction(DIRECTION_WEST, "w");

  /**
   * Set by setParent and null before it, so bringToFront and setFirstOrLastFocusable skip all
   * window-manager work until then; setShowing(false) and a modal onLoad dereference it.
   */
  private WindowManager _winMgr;
  private Label _title;
  /**
   * The single child widget, set once by add(IComponent, int) into grid cell (1,1); it is null
   * until then.
   */
  private Widget _content;
  private Grid _grid;
  private FocusPanel _draggableTitleWidget;
  private Panel _windowControls;
  private ImageButton _minimize;
  private ImageButton _maximize;
  private ImageButton _restore;
  private ImageButton _close;
  /**
   * These flags are remembered separately from the controllers so that leaving the maximized state
   * can re-enable moving and resizing exactly as configured.
   */
  private boolean _maximizable;
  private boolean _draggable;
  private boolean _resizable;
  private Panel _resizeAndTitleWidget;

  private Widget _northResizeWidget;
  private Widget _northWestWidget;
  private Panel _northWidget;
  private Widget _northEastWidget;
  private Widget _westWidget;
  private Widget _eastWidget;
  private Widget _southWestWidget;
  private Widget _southWidget;
  private Widget _southEastWidget;

  private ResizeDragController _resizeDragController;
  private MoveDragController _dragController;

  // The width and height of the window content, not the border
  private int _contentWidth;
  private int _contentHeight;
  /**
   * The last position in pixels, written by setTop, setLeft, moveBy and
   * MoveDragController.dragEnd.
   */
  private int _top;
  private int _left;
  /**
   * getWidth and getHeight add these to the content size to get the outer window size.
   */
  private int _headerHeight;
  private int _borderThickness;
  private HandlerRegistration _previewHandlerRegistration;
  /**
   * A page-covering div that exists only while a modal, non-auto-close window is showing.
   */
  private Element _glass;
  private boolean _modal;
  /**
   * Guards setShowing so that registering the preview handler, or tearing the window down, happens
   * once per transition.
   */
  private boolean _showing;
  /**
   * True when neither LEFT nor TOP was supplied; parentResized then recentres the window instead
   * of clamping it into the parent.
   */
  private boolean _center;
  private WindowState _state = WindowState.NORMAL;
  /**
   * Starts as the requested WINDOW_STATE and afterwards holds the state before the last real
   * change; restore switches back to it.
   */
  private WindowState _previousState;
  /**
   * Geometry saved by setMaximized and reapplied by setNormal. Width and height stay 0 until the
   * first maximize, and setNormal skips any value that is not positive.
   */
  private int _previousTop;
  private int _previousLeft;
  private int _previousWidth;
  private int _previousHeight;
  private String _iconClass;
  /**
   * Created lazily by getTaskbarButton; setTitle and setIcon update it only once it exists.
   */
  private TaskbarButton _taskbarButton;
  // Ignores setVisible calls until the initial content size has been applied
  private boolean _ignoreSetVisible = true;
  /**
   * The last focused element, recorded through setLastFocusable; setFirstOrLastFocusable gives
   * focus back to it when the window is raised.
   */
  private Focusable _lastFocusable;
  /**
   * With a positive delay, onLoad starts an AutoCloseTimer; otherwise the first previewed native
   * event starts a 1000 ms one and clears this flag.
   */
  private boolean _autoCloseOnNextEvent;
  private int _autoCloseDelay = -1;
  /**
   * Gets first look at every browser event in onBrowserEvent; add points it at the content unless
   * the content is a DockPanel.
   */
  private TabSupport _tabSupport = new TabSupport();

  /**
   * The values object is edited in place. For example, a page 1024 px wide with WIDTH "1200px"
   * gets WIDTH rewritten to "1024px", and that clamped value is read again when the content size
   * is computed below.
   */
  ResizableWindow(ComponentValues values)
  {
    int maxWidth = Document.get().getClientWidth();
    int maxHeight = Document.get().getClientHeight();

    int requestedWidth = WidgetUtil.getPixels(values.getString(Property.WIDTH));
    int requestedHeight = WidgetUtil.getPixels(values.getString(Property.HEIGHT));

    // Don't allow dimensions that are bigger then the page
    if (requestedWidth > maxWidth)
    {
      values.set(Property.WIDTH, maxWidth + "px");
    }
    if (requestedHeight > maxHeight)
    {
      values.set(Property.HEIGHT, maxHeight + "px");
    }

    // Key-down events must reach onBrowserEvent so that _tabSupport can handle them.
    sinkEvents(Event.ONKEYDOWN);

    getElement().setId(values.getId());
    WidgetUtil.setRole(this, values, "dialog");

    // Default to invisible
    super.setVisible(false);

    // The window is positioned absolutely; MoveDragController later switches it to fixed
    // positioning.
    addStyleName("WINDOW");
    DOM.setStyleAttribute(getElement(), "position", "absolute");

    _headerHeight = values.getInt(Property.WINDOW_HEADER_HEIGHT);
    _borderThickness = values.getInt(Property.WINDOW_BORDER_THICKNESS);

    _title = new Label();
    _title.setStyleName("WINDOW_TITLE");

    String titleId = values.getId() + "_TITLE";
    _title.getElement().setId(titleId);
    
    // Points the dialog's accessible name at the title label through the id built just above.
    getElement().setAttribute("aria-labelledby", titleId);
    _modal = values.getBoolean(Property.MODAL);

    boolean autoClose = values.getBoolean(Property.AUTO_CLOSE);

    // If we auto close, we don't need the glass
    if (_modal && !autoClose)
    {
      showGlass();
    }

    // This drag handle contains the title
    _draggableTitleWidget = new FocusPanel();
    _draggableTitleWidget.addStyleName("WINDOW_HEADER");
    // The title bar takes the configured header height, matching the height of the top corner
    // handles.
    _draggableTitleWidget.setHeight(getHeaderHeight() + "px");
    _draggableTitleWidget.add(_title);

    setIcon(values.getValue(Property.ICON));

    setTitle(values.getString(Property.TITLE));

    // A value of -1 means not supplied, and setLeft and setTop then centre on that axis. The
    // content size is still 0 here, so centring uses only the border and header; parentResized
    // recentres whenever _center is set.
    _previousLeft = values.getInt(Property.LEFT, -1);
    _previousTop = values.getInt(Property.TOP, -1);
    if (_previousLeft == -1 && _previousTop == -1)
    {
      _center = true;
    }
    setLeft(_previousLeft);
    setTop(_previousTop);

    // Must run before setupNorthWidget and before the setMinimizable and related calls below,
    // because all of them use the buttons and the controls panel created here.
    initWindowControls(values);

    // A click anywhere in the window raises it and restores its focus; a minimized window is left
    // alone.
    addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        if (getState() != WindowState.MINIMIZED)
        {
          bringToFront(true);
        }
      }
    });

    // Cells are addressed as (row, column). Row 0 is the header row, cell (1,1) is the content,
    // and every other cell is a resize edge.
    _grid = new Grid(3, 3);
    WidgetUtil.setRole(_grid, "presentation");
    _grid.setStyleName("WINDOW_GRID");
    _grid.setCellSpacing(0);
    _grid.setCellPadding(0);
    add(_grid);

    // Top
    _northWestWidget = setupCell(0, 0, NORTH_WEST, _headerHeight);
    setupNorthWidget(_draggableTitleWidget, _windowControls);
    _northEastWidget = setupCell(0, 2, NORTH_EAST, _headerHeight);

    // Middle
    _westWidget = setupCell(1, 0, WEST, _borderThickness);
    _eastWidget = setupCell(1, 2, EAST, _borderThickness);

    // Bottom
    _southWestWidget = setupCell(2, 0, SOUTH_WEST, _borderThickness);
    _southWidget = setupCell(2, 1, SOUTH, _borderThickness);
    _southEastWidget = setupCell(2, 2, SOUTH_EAST, _borderThickness);

    // An auto-close window gets no controls and cannot be moved or resized. For example, DELAY
    // 3000 lets onLoad start the timer, while a missing or non-positive DELAY waits for the first
    // previewed event.
    if (autoClose)
    {
      setMinimizable(false);
      setMaximizable(false);
      setClosable(false);
      setDraggable(false);
      setResizable(false);
      _autoCloseDelay = values.getInt(Property.DELAY, -1);

      if (_autoCloseDelay <= 0)
      {
        _autoCloseOnNextEvent = true;
      }
    }
    else
    {
      setMinimizable(values.getBoolean(Property.MINIMIZABLE));
      setMaximizable(values.getBoolean(Property.MAXIMIZABLE));
      setClosable(values.getBoolean(Property.CLOSABLE));
      setDraggable(values.getBoolean(Property.DRAGGABLE));
      setResizable(values.getBoolean(Property.RESIZABLE));
    }

    // Must come after the auto-close block, because setShowing reads _autoCloseOnNextEvent to
    // decide whether to register the preview handler.
    setShowing(true);

    // WINDOW_STATE must name a WindowState constant exactly, or valueOf throws.
    _previousState = WindowState.valueOf(values.getString(Property.WINDOW_STATE));

    // The content size is applied deferred, once the window has been laid out
    int contentWidth = WidgetUtil.getPixels(values.getString(Property.WIDTH)) - (_borderThickness * 2);
    int contentHeight = WidgetUtil.getPixels(values.getString(Property.HEIGHT)) - (_borderThickness * 2) -
      _headerHeight;
    // Runs after the current event has been handled. The command sizes the content and then either
    // shows the window or maximizes it.
    Scheduler.get().scheduleDeferred(new SetContentSizeCommand(this, contentWidth, contentHeight, _previousState));
  }

  private DesktopWorkspace getWorkspace()
  {
    return (DesktopWorkspace) getParent();
  }

  /**
   * Must be called before the window is added to any panel, since it throws once a parent exists.
   * Both drag controllers are bound to the given panel, and each handle widget from the
   * constructor is registered with its direction.
   */
  void setParent(WindowManager winMgr, AbsolutePanel parent)
  {
    if (getParent() != null)
    {
      throw new RuntimeException("Parent already set!");
    }

    _winMgr = winMgr;

    _dragController = new MoveDragController(parent, this, _draggableTitleWidget);
    _resizeDragController = new ResizeDragController(parent, this);

    // Resizing stays inside the parent panel, and only one handle is dragged at a time.
    _resizeDragController.setBehaviorConstrainedToBoundaryPanel(true);
    _resizeDragController.setBehaviorMultipleSelection(false);

    // Top
    _resizeDragController.makeDraggable(_northWestWidget, NORTH_WEST);
    _resizeDragController.makeDraggable(_northResizeWidget, NORTH);
    _resizeDragController.makeDraggable(_northEastWidget, NORTH_EAST);

    // Middle
    _resizeDragController.makeDraggable(_westWidget, WEST);
    _resizeDragController.makeDraggable(_eastWidget, EAST);

    // Bottom
    _resizeDragController.makeDraggable(_southWestWidget, SOUTH_WEST);
    _resizeDragController.makeDraggable(_southWidget, SOUTH);
    _resizeDragController.makeDraggable(_southEastWidget, SOUTH_EAST);

    // Apply the current state now that the drag controllers exist
    setState(_state, true);
  }

  boolean isModal()
  {
    return _modal;
  }

  WindowState getState()
  {
    return _state;
  }

  void setState(WindowState state)
  {
    setState(state, false);
  }

  /**
   * Button visibility is the only record of these two settings, so they reflect setMinimizable and
   * setMaximizable as well as the current state.
   */
  boolean isMinimizable()
  {
    return _minimize.isVisible();
  }

  boolean isMaximizable()
  {
    return _maximize.isVisible();
  }

  /**
   * force re-applies a state even when it has not changed; setParent and MyWorkaround3 use this.
   */
  private void setState(WindowState state, boolean force)
  {
    if (state != _state || force)
    {
      // _previousState moves only on a real change. Going from NORMAL to MAXIMIZED records NORMAL,
      // while forcing MAXIMIZED again keeps NORMAL.
      if (_state != state)
      {
        _previousState = _state;
      }

      _state = state;

      switch (state)
      {
        // A maximized window cannot be moved or resized. The null checks are needed because the
        // controllers exist only after setParent.
        case MAXIMIZED:
          if (_resizeDragController != null)
          {
            _resizeDragController.setEnabled(false);
          }

          if (_dragController != null)
          {
            _dragController.setEnabled(false);
          }
          setMaximized();
          break;
        case MINIMIZED:
          setMinimized();
          break;
        // Every state other than MAXIMIZED and MINIMIZED goes through setNormal, and moving and
        // resizing are re-enabled according to the stored flags.
        default:
          setNormal();
          if (_resizeDragController != null)
          {
            _resizeDragController.setEnabled(_resizable);
          }

          if (_dragController != null)
          {
            _dragController.setEnabled(_draggable);
          }
          break;
      }
    }
  }

  WindowState getPreviousState()
  {
    return _previousState;
  }

  private void setMaximized()
  {
    // The normal geometry is saved before the window is resized, and setNormal restores it.
    // Calling this again while already maximized overwrites the saved values with the maximized
    // geometry, so parentResized puts them back afterwards.
    _previousTop = getTop();
    _previousLeft = getLeft();
    _previousWidth = getWidth();
    _previousHeight = getHeight();

    // The width comes from the parent panel's offset width and the height from the browser
    // viewport minus a fixed amount. The window is then pinned at 0,0, and the restore button
    // replaces the maximize button.
    AbsolutePanel parent = (AbsolutePanel) getParent();
    int width = parent.getOffsetWidth();
    int height = Window.getClientHeight();

    //TODO This constant needs to be better
    height -= 26;

    setWidth(width + "px");
    setHeight(height + "px");

    setLeft(0);
    setTop(0);

    _maximize.setVisible(false);
    _restore.setVisible(true);

    if (!isVisible())
    {
      setVisible(true);
    }
  }

  /**
   * Minimizing only hides the window; restore and bringToFront show it again.
   */
  private void setMinimized()
  {
    setVisible(false);
  }

  /**
   * Reapplies the geometry saved by setMaximized.
   */
  private void setNormal()
  {
    if (!isVisible())
    {
      setVisible(true);
    }

    _restore.setVisible(false);
    if (_maximizable)
    {
      _maximize.setVisible(true);
    }

    // A saved top or left of -1, left over from a constructor that had no position, makes setTop
    // and setLeft centre the window again.
    setTop(_previousTop);
    setLeft(_previousLeft);

    // A window that has never been maximized has 0 here and keeps its current size.
    if (_previousWidth > 0)
    {
      setWidth(_previousWidth + "px");
    }
    if (_previousHeight > 0)
    {
      setHeight(_previousHeight + "px");
    }
  }

  /**
   * For -1 the window is centred vertically. For example, a client height of 800 and a window
   * height of 300 give top = 250.
   */
  void setTop(int top)
  {
    if (top == -1)
    {
      int clientHeight = Window.getClientHeight();
      int height = getHeight();
      top = (clientHeight - height) / 2;
    }

    _top = top;
    DOM.setStyleAttribute(getElement(), "top", _top + "px");
  }

  int getTop()
  {
    return _top;
  }

  @Override
  public void removeFromParent()
  {
    super.removeFromParent();
  }

  /**
   * For -1 the window is centred horizontally. For example, a client width of 1200 and a window
   * width of 400 give left = 400.
   */
  void setLeft(int left)
  {
    if (left == -1)
    {
      int clientWidth = Window.getClientWidth();
      int width = getWidth();
      left = (clientWidth - width) / 2;
    }

    _left = left;
    DOM.setStyleAttribute(getElement(), "left", _left + "px");
  }

  int getLeft()
  {
    return _left;
  }

  /**
   * Creates the minimize, restore, maximize and close buttons, in that order, inside one
   * FlowPanel.
   */
  private void initWindowControls(ComponentValues values)
  {
    // The TEXT_STRINGS map supplies the tooltips under the keys minimize, restore, maximize and
    // close, and each tooltip is copied to aria-label.
    Map<String, Value> textStrings = values.getMap(Property.TEXT_STRINGS);

    _windowControls = new FlowPanel();
    _windowControls.setStyleName("WINDOW_TITLE_BAR_CONTROLS");

    _minimize = new ImageButton("WINDOW_MINIMIZE", null);
    _minimize.setTitle(ValueUtil.getString(textStrings.get("minimize")));
    _minimize.getElement().setAttribute("aria-label", _minimize.getTitle());

    _minimize.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        setState(WindowState.MINIMIZED);
      }
    });
    _windowControls.add(_minimize);

    _restore = new ImageButton("WINDOW_RESTORE", null);
    _restore.setTitle(ValueUtil.getString(textStrings.get("restore")));
    _restore.getElement().setAttribute("aria-label", _restore.getTitle());

    _restore.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        setState(WindowState.NORMAL);
      }
    });
    _windowControls.add(_restore);

    _maximize = new ImageButton("WINDOW_MAXIMIZE", null);
    _maximize.setTitle(ValueUtil.getString(textStrings.get("maximize")));
    _maximize.getElement().setAttribute("aria-label", _maximize.getTitle());

    _maximize.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        setState(WindowState.MAXIMIZED);
      }
    });
    _windowControls.add(_maximize);

    _close = new ImageButton("WINDOW_CLOSE", null);
    _close.setTitle(ValueUtil.getString(textStrings.get("close")));
    _close.getElement().setAttribute("aria-label", _close.getTitle());
    
    _close.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        // Close only reports a closing request through WidgetUtil; the window itself goes away
        // when hide is called.
        fireWindowClosing();
      }
    });
    _windowControls.add(_close);
  }

  void fireWindowClosing()
  {
    WidgetUtil.fireWindowClosing(this);
  }

  /**
   * setShowing(false) performs the full teardown and fires the CloseEvent.
   */
  void hide()
  {
    setShowing(false);
  }

  public HandlerRegistration addCloseHandler(CloseHandler<ResizableWindow> handler)
  {
    return addHandler(handler, CloseEvent.getType());
  }

  /**
   * The auto-close check runs first for any window with a preview handler: the first event starts
   * a 1000 ms timer, and clearing the flag makes that happen once.
   */
  private void previewNativeEvent(Event.NativePreviewEvent e)
  {
    if (_autoCloseOnNextEvent)
    {
      new AutoCloseTimer(this, 1000);
      _autoCloseOnNextEvent = false;
      return;
    }

    // Non-modal windows are only registered for auto-close, so nothing further is filtered for
    // them.
    if (!_modal)
    {
      return;
    }

    // For a modal window, an event that another handler has already cancelled or consumed is
    // cancelled and not examined further.
    if (e.isCanceled() || e.isConsumed())
    {
      e.cancel();
      return;
    }

    if (e.isCanceled())
    {
      return;
    }

    // Events aimed inside this window are consumed and then every event is cancelled; GWT's
    // preview lets consumed events through, so only events outside the window are blocked.
    Event nativeEvent = Event.as(e.getNativeEvent());
    boolean eventTargetsPopupOrPartner = eventTargetsPopup(nativeEvent) || eventTargetsPartner(nativeEvent);

    if (eventTargetsPopupOrPartner)
    {
      e.consume();
    }

    e.cancel();

    int type = nativeEvent.getTypeInt();

    switch (type)
    {
      // Focus moving to an element outside the modal window is undone by blurring that element.
      case Event.ONFOCUS:
        Element target = nativeEvent.getTarget();
        if (!eventTargetsPopupOrPartner && target != null)
        {
          // Don't let elements outside the modal window take the focus
          blur(target);
          e.cancel();
        }
        return;
      // While an element holds mouse capture, mouse-down is consumed, so it passes the preview
      // even when it lands outside the window.
      case Event.ONMOUSEDOWN:
        if (DOM.getCaptureElement() != null)
        {
          // Do not allow any mouse-down events during capture
          e.consume();
        }
        return;
      // Mouse moves, mouse-ups and clicks during capture are consumed and let through in the same
      // way.
      case Event.ONMOUSEMOVE:
      case Event.ONMOUSEUP:
      case Event.ONCLICK:
      case Event.ONDBLCLICK:
        // Don't allow any synthesized events on the body during capture
        if (DOM.getCaptureElement() != null)
        {
          e.consume();
          return;
        }
        break;
      // Key events need no extra handling here and keep the outcome set above.
      case Event.ONKEYDOWN:
      case Event.ONKEYPRESS:
      case Event.ONKEYUP:
        return;
    }
  }

  private boolean eventTargetsPartner(Event nativeEvent)
  {
    // Multiple open modal windows are not supported, so no partners are recognized
    return false;
  }

  /**
   * Calls the DOM blur method on the element through JSNI.
   */
  private native void blur(Element target) /*-{
		target.blur();
  }-*/;

  /**
   * Returns true only when the target is a DOM element inside this window's element; any other
   * kind of event target gives false.
   */
  private boolean eventTargetsPopup(NativeEvent event)
  {
    EventTarget target = event.getEventTarget();

    if (Element.is(target))
    {
      return getElement().isOrHasChild(Element.as(target));
    }

    return false;
  }

  /**
   * A minimized window is first shown again without raising it, which would otherwise recurse.
   */
  public void bringToFront(boolean restoreFocusable)
  {
    boolean wasMinimized = _state == WindowState.MINIMIZED;

    if (wasMinimized)
    {
      restore(false);
    }

    // A window that is already on top keeps its z-index and only moves focus when it was just
    // unminimized; any other window gets a higher z-index from Page. Either way the window
    // manager's cycle starts here.
    if (_winMgr != null)
    {
      if (_winMgr.getTopWindow() == this)
      {
        // If the top window was invoked, only change the focus if we need it after a minimize.
        if (!wasMinimized)
        {
          restoreFocusable = false;
        }
      }
      else
      {
        // Each call takes a fresh value from Page, so the most recently raised window stacks above
        // the others.
        getElement().getStyle().setZIndex(Page.getInstance().getNextZIndex());
      }

      _winMgr.setCycleStart(this);
    }

    if (restoreFocusable)
    {
      setFirstOrLastFocusable();
    }
  }

  /**
   * Removes focus from the page's current focusable and from every other window's last focusable,
   * then focuses this window's last focusable, or the content's first focusable if none was
   * recorded.
   */
  void setFirstOrLastFocusable()
  {
    if (_winMgr == null)
    {
      return;
    }

    Focusable pageFocusable = WidgetUtil.getCurrentFocusable();

    if (pageFocusable != null && pageFocusable.hasFocus())
    {
      pageFocusable.removeFocus();
    }

    for (ResizableWindow window : _winMgr.getWindows())
    {
      if (window != this)
      {
        Focusable windowFocusable = window.getLastFocusable();
        if (windowFocusable != null)
        {
          windowFocusable.removeFocus();
        }
      }
    }

    // The first focusable is chosen only when focus is not already inside the content, so a
    // focused descendant is not moved. The content must implement IComponent.
    if (_lastFocusable == null)
    {
      if (!WidgetUtil.isCurrentFocusableDescendant((IComponent) _content))
      {
        WidgetUtil.setFirstFocusable((IComponent) _content, true);
      }
    }
    else
    {
      _lastFocusable.setFocus();
    }
  }

  private int getHeaderHeight()
  {
    return _headerHeight;
  }

  private int getContentHeight()
  {
    return _contentHeight;
  }

  private int getContentWidth()
  {
    return _contentWidth;
  }

  /**
   * For example, content width 392 with a 4 px border gives 400.
   */
  int getWidth()
  {
    return getContentWidth() + (_borderThickness * 2);
  }

  /**
   * Takes the outer width, so "400PX" is lowercased, parsed and reduced by both borders to a
   * content width of 392. Values without px, such as "50%", throw, and null is ignored.
   */
  @Override
  public void setWidth(String width)
  {
    if (width != null)
    {
      width = width.toLowerCase();
      int index = width.indexOf("px");
      if (index == -1)
      {
        throw new RuntimeException("Only px-based widths are supported!");
      }
      int intWidth = WidgetUtil.getPixels(width);
      // Take off the border, not just the content
      intWidth -= (_borderThickness * 2);
      setContentSize(intWidth, getContentHeight());
    }
  }

  /**
   * For example, 268 content + 24 header + 2 x 4 border gives 300.
   */
  int getHeight()
  {
    return getContentHeight() + getHeaderHeight() + (_borderThickness * 2);
  }

  /**
   * The inverse of getHeight: "300px" with a 24 px header and a 4 px border gives a content height
   * of 268.
   */
  @Override
  public void setHeight(String height)
  {
    if (height != null)
    {
      height = height.toLowerCase();
      int index = height.indexOf("px");
      if (index == -1)
      {
        throw new RuntimeException("Only px-based heights are supported!");
      }
      int intHeight = WidgetUtil.getPixels(height);
      // Take off the border, not just the content
      intHeight = intHeight - getHeaderHeight() - (_borderThickness * 2);
      setContentSize(getContentWidth(), intHeight);
    }
  }

  /**
   * Keeps the taskbar button text in step with the title once the button exists.
   */
  public void setTitle(String title)
  {
    _title.setText(title);
    if (_taskbarButton != null)
    {
      _taskbarButton.setText(title);
    }
  }

  public String getTitle()
  {
    return _title.getText();
  }

  private boolean isShowing()
  {
    return _showing;
  }

  /**
   * A maximized window is re-maximized to the new parent size. Otherwise a centred window is
   * shrunk if needed and recentred, and a positioned one is pulled back inside the parent.
   */
  void parentResized()
  {
    AbsolutePanel parent = (AbsolutePanel) getParent();
    int parentWidth = parent.getOffsetWidth();
    int parentHeight = parent.getOffsetHeight();

    if (getState() == WindowState.MAXIMIZED)
    {
      // Update the width and height of the maximized window
      int previousTop = _previousTop;
      int previousLeft = _previousLeft;
      int previousWidth = _previousWidth;
      int previousHeight = _previousHeight;
      setMaximized();
      _previousTop = previousTop;
      _previousLeft = previousLeft;
      _previousWidth = previousWidth;
      _previousHeight = previousHeight;
    }
    else
    {
      int windowWidth = getWidth();
      int windowHeight = getHeight();

      // If center, center and make sure the window size still fits on the page
      if (_center)
      {
        // A margin of 24 px is kept on each side. For example, a client width of 1000 and a window
        // width of 980 give 980 + 48 > 1000, so the width becomes 952.
        int margin = 24;
        int clientWidth = Window.getClientWidth();
        int clientHeight = Window.getClientHeight();

        if (windowWidth + (margin * 2) > clientWidth)
        {
          windowWidth = clientWidth - (margin * 2);
          setWidth(windowWidth + "px");
        }
        if (windowHeight + (margin * 2) > clientHeight)
        {
          windowHeight = clientHeight - (margin * 2);
          setHeight(windowHeight + "px");
        }
        // -1 makes setTop and setLeft centre the window with its possibly reduced size.
        setTop(-1);
        setLeft(-1);
      }
      else
      {
        // Move the window back inside the parent if it now extends past the bottom or right edge
        int windowLeft = parent.getWidgetLeft(this);
        int windowTop = parent.getWidgetTop(this);
        int bottomOfWindow = windowTop + windowHeight;

        // For example, a parent 600 high with a 200-high window at top 500 moves it to 400. A
        // window taller than the parent goes to 0, so its header stays reachable.
        if (bottomOfWindow > parentHeight)
        {
          windowTop = Math.max(parentHeight - windowHeight, 0);
          parent.setWidgetPosition(this, windowLeft, windowTop);
        }

        int rightOfWindow = windowLeft + windowWidth;

        if (rightOfWindow > parentWidth)
        {
          windowLeft = Math.max(parentWidth - windowWidth, 0);
          parent.setWidgetPosition(this, windowLeft, windowTop);
        }
      }
    }
  }

  /**
   * Every call is ignored until SetContentSizeCommand or MyWorkaround3 clears _ignoreSetVisible,
   * so the window cannot appear before its size has been applied. A real change then reaches the
   * superclass.
   */
  @Override
  public void setVisible(boolean visible)
  {
    if (_ignoreSetVisible)
    {
      // Prevent calls from super()
      return;
    }

    if (isVisible() != visible)
    {
      super.setVisible(visible);

      // Apply the content size now that the window is visible
      if (visible)
      {
        setContentSize(_contentWidth, _contentHeight);
      }
    }
  }

  /**
   * Showing registers the native preview handler for modal or auto-close-on-next-event windows.
   * Hiding removes the handler, the glass, the window and its taskbar button, in that order, and
   * then notifies listeners. Hiding requires setParent to have run.
   */
  private void setShowing(boolean showing)
  {

    if (isShowing() == showing)
    {
      return;
    }

    _showing = showing;

    if (showing)
    {
      if (_modal || _autoCloseOnNextEvent)
      {
        _previewHandlerRegistration = Event.addNativePreviewHandler(new Event.NativePreviewHandler()
        {
          public void onPreviewNativeEvent(Event.NativePreviewEvent e)
          {
            previewNativeEvent(e);
          }
        });
      }
    }
    else
    {
      if (_previewHandlerRegistration != null)
      {
        _previewHandlerRegistration.removeHandler();
        _previewHandlerRegistration = null;
      }

      hideGlass();
      removeFromParent();

      if (_taskbarButton != null)
      {
        Panel buttonParent = (Panel) _taskbarButton.getParent();
        if (buttonParent != null)
        {
          buttonParent.remove(_taskbarButton);
          // Hide the taskbar once it holds no more buttons
          if (!(buttonParent.iterator().hasNext()))
          {
            buttonParent.setVisible(false);
          }
        }
      }

      // Close handlers added through addCloseHandler receive this window, with the auto-closed
      // flag false.
      CloseEvent.fire(this, this, false);
      // The window manager re-evaluates focus after this window is gone.
      _winMgr.updateFocus();
    }
  }

  /**
   * Reads the current position relative to the parent and shifts it. For example, left 100 with
   * moveBy(-20, 0) gives 80. North and west resizes use this to keep the opposite edge fixed.
   */
  private void moveBy(int right, int down)
  {
    AbsolutePanel parent = (AbsolutePanel) getParent();
    Location location = new WidgetLocation(this, parent);

    _left = location.getLeft() + right;
    _top = location.getTop() + down;

    parent.setWidgetPosition(this, _left, _top);
  }

  private void setContentSize(int width, int height)
  {
    setContentSize(width, height, false);
  }

  /**
   * Before the window is attached, and without force, the size is only stored; onLoad later forces
   * it onto the widgets. When attached, only a dimension that differs, or a forced one, resizes
   * its widgets.
   */
  private void setContentSize(int width, int height, boolean force)
  {
    if (!isAttached() && !force)
    {
      _contentWidth = width;
      _contentHeight = height;
      return;
    }
    boolean updatedWidth = false;
    boolean updatedHeight = false;

    if (width != _contentWidth || force)
    {
      // The width of the title bar controls is not known until the window has been laid out
      int titleBarControlsWidth = _windowControls.getOffsetWidth();
      // For example, with content width 392 and controls 100 wide, the title area gets 292 px. A
      // width of 0 or exactly the content width is replaced by 120, and the result is never below
      // MIN_WIDGET_SIZE.
      if (titleBarControlsWidth == width || titleBarControlsWidth == 0)
      {
        // Ensure that we will be able to see all the controls
        titleBarControlsWidth = 120;
      }

      _contentWidth = width;
      String resizeAndTitleWidth = Math.max(_contentWidth - titleBarControlsWidth, MIN_WIDGET_SIZE) + "px";
      _resizeAndTitleWidget.setWidth(resizeAndTitleWidth);

      _draggableTitleWidget.setWidth(resizeAndTitleWidth);
      _title.setWidth(resizeAndTitleWidth);

      ///// Update the North and South side resize/border widgets
      _northWidget.setPixelSize(_contentWidth, _borderThickness + _headerHeight);
      _northResizeWidget.setWidth(resizeAndTitleWidth);
      _southWidget.setPixelSize(_contentWidth, _borderThickness);

      updatedWidth = true;
    }
    if (height != _contentHeight || force)
    {
      _contentHeight = height;

      ///// Update the West and East side resize/border widgets
      _westWidget.setPixelSize(_borderThickness, _contentHeight);
      _eastWidget.setPixelSize(_borderThickness, _contentHeight);

      updatedHeight = true;
    }

    // This updates children within a window when resizing the parent window
    if (_content != null && (updatedWidth || updatedHeight))
    {
      _content.setPixelSize(_contentWidth, _contentHeight);
      // Content that implements RequiresResize is told to lay itself out for the new size.
      if (_content instanceof RequiresResize)
      {
        ((RequiresResize) _content).onResize();
      }
    }
  }

  /**
   * Returns the actual widget that was added to the grid.
   */
  private Widget setupCell(int row, int col, Direction direction, int height)
  {
    // The handle is one border thick and the given height. A tab index of -1 keeps it out of
    // keyboard tab order.
    FocusPanel resizeWidget = new FocusPanel();
    resizeWidget.setPixelSize(_borderThickness, height);
    resizeWidget.setTabIndex(-1);
    _grid.setWidget(row, col, resizeWidget);

    // Now add a style to the cell to indicate the direction of resizing
    String styleName = "WINDOW_EDGE RESIZE_" + direction._directionLetters;
    styleName = styleName.toUpperCase();
    _grid.getCellFormatter().addStyleName(row, col, styleName);

    return resizeWidget;
  }

  /**
   * The top-middle cell holds a thin north resize strip and the draggable title side by side,
   * followed by the window controls. setContentSize later sets their widths.
   */
  private void setupNorthWidget(Widget draggableTitleWidget, Widget titleBarControls)
  {
    _northWidget = new FlowPanel();
    _northWidget.setStyleName("NORTH_WIDGET");

    _resizeAndTitleWidget = new FlowPanel();
    _resizeAndTitleWidget.setStyleName("WINDOW_RESIZE_AND_TITLE");

    // Created here so that setParent can later register it as the NORTH resize handle.
    _northResizeWidget = new FocusPanel();
    _northResizeWidget.setPixelSize(_borderThickness, _borderThickness);
    _resizeAndTitleWidget.add(_northResizeWidget);

    _resizeAndTitleWidget.add(draggableTitleWidget);

    _northWidget.add(_resizeAndTitleWidget);
    _northWidget.add(titleBarControls);

    _grid.setWidget(0, 1, _northWidget);

    String styleName = "WINDOW_EDGE RESIZE_" + NORTH._directionLetters;
    styleName = styleName.toUpperCase();
    _grid.getCellFormatter().addStyleName(0, 1, styleName);
  }

  // Applies the initial size once the window is attached to its parent panel
  @Override
  protected void onLoad()
  {
    // Forcing applies the size stored before attachment even when the values are unchanged.
    super.onLoad();

    setContentSize(_contentWidth, _contentHeight, true);

    // A modal window tells every acknowledgement held by the window manager to override its
    // fade-out.
    if (isModal())
    {
      List<Acknowledgement> acknowledgements = _winMgr.getAcknowledgements();

      for (Acknowledgement ack : acknowledgements)
      {
        ack.startOverrideFadeOut();
      }
    }

    // A delayed auto-close starts counting only once the window is attached.
    if (_autoCloseDelay > 0)
    {
      new AutoCloseTimer(this, _autoCloseDelay);
    }

    PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate();
  }

  /**
   * Only one glass div is created per window and appended to the body with the next z-index from
   * Page; hideGlass removes it.
   */
  private void showGlass()
  {
    if (_glass == null)
    {
      _glass = Document.get().createDivElement();
      _glass.setClassName("WINDOW_GLASS");
      _glass.getStyle().setZIndex(Page.getInstance().getNextZIndex());

      Document.get().getBody().appendChild(_glass);
    }
  }

  private void hideGlass()
  {
    if (_glass != null)
    {
      _glass.removeFromParent();
      _glass = null;
    }
  }

  /**
   * Applies one property update. Each typed cast expects the matching Value subclass for that
   * property.
   */
  @Override
  public void set(Property property, Value value)
  {
    if (property == Property.CLOSABLE)
    {
      setClosable(((BooleanValue) value).get());
    }
    else if (property == Property.ICON)
    {
      setIcon(value);
    }
    else if (property == Property.LEFT)
    {
      setLeft(((IntegerValue) value).get());
    }
    else if (property == Property.MAXIMIZABLE)
    {
      setMaximizable(((BooleanValue) value).get());
    }
    else if (property == Property.MINIMIZABLE)
    {
      setMinimizable(((BooleanValue) value).get());
    }
    else if (property == Property.MODAL)
    {
      // Changes to the modality are ignored
      return;
    }
    else if (property == Property.TITLE)
    {
      setTitle(ValueUtil.getString(value));
    }
    else if (property == Property.TOP)
    {
      setTop(((IntegerValue) value).get());
    }
    else if (property == Property.WINDOW_BORDER_THICKNESS)
    {
      // Border thickness and header height are only stored; they affect later size calculations
      // but resize no widget at once.
      _borderThickness = ((IntegerValue) value).get();
    }
    else if (property == Property.WINDOW_HEADER_HEIGHT)
    {
      _headerHeight = ((IntegerValue) value).get();
    }
    else if (property == Property.WINDOW_STATE)
    {
      // Goes through the non-forced setState, so an unchanged state does nothing.
      setState(WindowState.valueOf(((StringValue) value).get()), false);
    }
    else
    {
      // Every property not handled above is passed to WidgetUtil.
      WidgetUtil.set(this, property, value);
    }
  }

  private void setMinimizable(boolean minimizable)
  {
    _minimize.setVisible(minimizable);
  }

  /**
   * For example, enabling this while maximized shows restore and hides maximize; disabling it
   * hides both buttons.
   */
  private void setMaximizable(boolean maximizable)
  {
    _maximizable = maximizable;

    if (maximizable)
    {
      if (getState() == WindowState.MAXIMIZED)
      {
        _maximize.setVisible(false);
        _restore.setVisible(true);
      }
      else
      {
        _maximize.setVisible(true);
        _restore.setVisible(false);
      }
    }
    else
    {
      _maximize.setVisible(false);
      _restore.setVisible(false);
    }
  }

  private void setClosable(boolean closable)
  {
    _close.setVisible(closable);
  }

  private void setDraggable(boolean draggable)
  {
    _draggable = draggable;

    // A maximized window keeps its drag controller disabled
    if (getState() != WindowState.MAXIMIZED && _dragController != null)
    {
      _dragController.setEnabled(draggable);
    }
  }

  private void setResizable(boolean resizable)
  {
    _resizable = resizable;

    // A maximized window keeps its resize controller disabled
    if (getState() != WindowState.MAXIMIZED && _resizeDragController != null)
    {
      _resizeDragController.setEnabled(resizable);
    }
  }

  /**
   * An icon comes as its style string or, for a dynamic or glyph icon, as its component values;
   * the window keeps its style classes either way.
   */
  private void setIcon(Value icon)
  {
    setIcon(icon instanceof ComponentValues ? ((ComponentValues) icon).getString(Property.STYLE)
        : ValueUtil.getString(icon));
  }

  /**
   * Only the style string is kept, and an existing taskbar button is updated with it.
   */
  private void setIcon(String icon)
  {
    _iconClass = icon;
    if (_taskbarButton != null)
    {
      _taskbarButton.setIcon(icon);
    }
  }

  /**
   * The taskbar uses the 32-suffixed variant of the icon class, so MAIL becomes MAIL32; a null
   * icon stays null.
   */
  private String getTaskbarIcon()
  {
    if (_iconClass == null)
    {
      return null;
    }
    return _iconClass + "32";
  }

  @Override
  public List<IComponent> getComponents()
  {
    return getComponents(false);
  }

  /**
   * Returns null without content. Otherwise the content comes first, followed by all of its
   * descendants when recursive is true.
   */
  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    if (_content == null)
    {
      return null;
    }

    List<IComponent> components = new ArrayList<IComponent>();
    components.add((IComponent) _content);

    if (recursive)
    {
      List<IComponent> contentChildren = ((IComponent) _content).getComponents(true);
      if (contentChildren != null)
      {
        components.addAll(contentChildren);
      }
    }

    return components;
  }

  /**
   * A window holds exactly one component, and a second add throws; the index is not used.
   */
  @Override
  public void add(IComponent component, int index)
  {
    if (_content != null)
    {
      throw new RuntimeException("Can't add more than one component to a window!");
    }

    _content = (Widget) component;

    // A DockPanel gets its own tab support, while any other component becomes the container of
    // this window's _tabSupport.
    if (component instanceof DockPanel)
    {
      ((DockPanel) component).setTabSupport(new DockPanelTabSupport((DockPanel) component));
    }
    else
    {
      _tabSupport.setContainer(component);
    }

    _grid.setWidget(1, 1, _content);
  }

  @Override
  public void remove(String id)
  {
    WidgetUtil.remove(this, id);
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  /**
   * Indexed property edits are not supported by a window and always throw.
   */
  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Event enabling is not configurable; only WINDOW_CLOSING is reported as enabled.
   */
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    if (eventType == EventType.WINDOW_CLOSING)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Created on first request and returned on every later one.
   */
  Button getTaskbarButton()
  {
    if (_taskbarButton == null)
    {
      _taskbarButton = new TaskbarButton(this);
    }

    return _taskbarButton;
  }

  /**
   * Acts on the content if it is a ScrollPanel, otherwise on its first direct ScrollPanel child.
   * The chained timers widen that panel by one pixel and then set it back to 100%.
   */
  void refreshScrollPanels()
  {
    if (_content instanceof ScrollPanel)
    {
      new MyWorkaround((ScrollPanel) _content);
    }
    else
    {
      Collection<IComponent> children = ((IComponent) _content).getComponents(false);
      if (children != null)
      {
        for (IComponent child : children)
        {
          if (child instanceof ScrollPanel)
          {
            // Work on the first scroll panel found
            new MyWorkaround((ScrollPanel) child);
            break;
          }
        }
      }
    }
  }

  boolean shouldCenter()
  {
    return _center;
  }

  void setShouldCenter(boolean shouldCenter)
  {
    _center = shouldCenter;
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  /**
   * A hidden window takes back its previous state directly rather than through setState, so no
   * geometry is reapplied before it is shown. It is raised only when asked.
   */
  void restore(boolean bringToFront)
  {
    if (!isVisible())
    {
      // _previousState is left unchanged here.
      _state = _previousState;
      setVisible(true);
    }

    if (bringToFront)
    {
      bringToFront(true);
    }
  }

  /**
   * _tabSupport returns false to stop an event before the FocusPanel handles it.
   */
  @Override
  public void onBrowserEvent(Event e)
  {
    if (_tabSupport.onBrowserEvent(e))
    {
      super.onBrowserEvent(e);
    }
  }

  void setLastFocusable(Focusable focusable)
  {
    _lastFocusable = focusable;
  }

  Focusable getLastFocusable()
  {
    return _lastFocusable;
  }

  /**
   * The handles themselves never move. Each dragMove compares a handle's position with the
   * pointer's desired position and turns the difference into a content resize.
   */
  private static final class ResizeDragController extends AbstractDragController
  {
    /**
     * Filled by makeDraggable and read back in dragMove to find the handle's edges.
     */
    private Map<Widget, Direction> _directionMap = new HashMap<Widget, Direction>();
    private ResizableWindow _window;
    private boolean _enabled = true;

    private ResizeDragController(AbsolutePanel parent, ResizableWindow window)
    {
      super(parent);

      _window = window;
    }

    private void setEnabled(boolean enabled)
    {
      _enabled = enabled;
    }

    /**
     * Vertical and horizontal edges are handled separately, so a corner handle adjusts both
     * dimensions in one move.
     */
    public void dragMove()
    {
      if (!_enabled)
      {
        return;
      }

      // Uses the Direction recorded for the handle being dragged.
      int direction = ((ResizeDragController) context.dragController).getDirection(context.draggable)._directionBits;
      int delta;

      //Height changes
      if ((direction & DIRECTION_NORTH) != 0)
      {
        // Top
        delta = context.draggable.getAbsoluteTop() - context.desiredDraggableY;
        // Dragging the north edge up gives a positive delta. For example, a handle at 200 and a
        // pointer at 190 give delta 10, so the height grows by 10 and the window moves up 10. With
        // content 15 and delta -20 the height clamps to 10 and the window moves down 5.
        if (delta != 0)
        {
          int contentHeight = _window.getContentHeight();
          // Get the new height
          int newHeight = Math.max(contentHeight + delta, MIN_WIDGET_SIZE);
          if (newHeight != contentHeight)
          {
            _window.moveBy(0, contentHeight - newHeight);
          }
          _window.setContentSize(_window.getContentWidth(), newHeight);
        }
      }
      else if ((direction & DIRECTION_SOUTH) != 0)
      {
        // Bottom
        delta = context.desiredDraggableY - context.draggable.getAbsoluteTop();
        // Dragging the south edge down gives a positive delta, which is added to the height
        // without moving the window.
        if (delta != 0)
        {
          _window.setContentSize(_window.getContentWidth(), _window.getContentHeight() + delta);
        }
      }

      if ((direction & DIRECTION_WEST) != 0)
      {
        // Left
        delta = context.draggable.getAbsoluteLeft() - context.desiredDraggableX;
        // Mirrors the north case: the width grows by the delta, never falls below MIN_WIDGET_SIZE,
        // and the window shifts left so the right edge stays put.
        if (delta != 0)
        {
          int contentWidth = _window.getContentWidth();
          // Get the new width
          int newWidth = Math.max(contentWidth + delta, MIN_WIDGET_SIZE);
          if (newWidth != contentWidth)
          {
            _window.moveBy(contentWidth - newWidth, 0);
          }
          _window.setContentSize(newWidth, _window.getContentHeight());
        }
      }
      else if ((direction & DIRECTION_EAST) != 0)
      {
        // Right
        delta = context.desiredDraggableX - context.draggable.getAbsoluteLeft();
        // Dragging the east edge right widens the content by the delta without moving the window.
        if (delta != 0)
        {
          _window.setContentSize(_window.getContentWidth() + delta, _window.getContentHeight());
        }
      }
    }

    /**
     * Registers the handle with the superclass and records its direction.
     */
    private void makeDraggable(Widget widget, Direction direction)
    {
      super.makeDraggable(widget);
      _directionMap.put(widget, direction);
    }

    private Direction getDirection(Widget draggable)
    {
      return _directionMap.get(draggable);
    }
  }

  /**
   * Moves the whole window by its title bar inside the parent panel while keeping the content's
   * scroll position, and uses fixed positioning so the window stays in place when the page
   * scrolls.
   */
  private static final class MoveDragController extends PickupDragController
  {
    private ResizableWindow _draggable;
    private Widget _dragHandle;
    private boolean _enabled = true;
    private int _verticalScrollPosition = 0;
    private int _horizontalScrollPosition = 0;
    private Widget _scrollPanelWidget = null;

    private MoveDragController(AbsolutePanel parent, ResizableWindow draggable, Widget dragHandle)
    {
      // The true argument allows dropping onto the parent panel itself.
      super(parent, true);
      _draggable = draggable;
      _dragHandle = dragHandle;

      setBehaviorConstrainedToBoundaryPanel(true);
      setBehaviorMultipleSelection(false);
      setConstrainWidgetToBoundaryPanel(true);
      setBehaviorScrollIntoView(false);

      makeDraggable(draggable, dragHandle);
      // Fixed positioning is set as soon as the controller takes over the window.
      _draggable.getElement().getStyle().setPosition(Style.Position.FIXED);
    }

    @Override
    protected BoundaryDropController newBoundaryDropController(AbsolutePanel boundaryPanel, boolean allowDroppingOnBoundaryPanel)
    {
      return super.newBoundaryDropController(boundaryPanel, allowDroppingOnBoundaryPanel);
    }

    /**
     * Registration changes only on a real transition, so repeated calls never register or
     * unregister the window twice.
     */
    private void setEnabled(boolean enabled)
    {
      if (_enabled && !enabled)
      {
        _enabled = false;
        makeNotDraggable(_draggable);
      }
      else if (!_enabled && enabled)
      {
        _enabled = true;
        makeDraggable(_draggable, _dragHandle);
      }
    }

    /**
     * Turns the document coordinates of the drop into viewport coordinates for fixed positioning.
     * For example, an absolute left of 500 with scrollLeft 100 gives a style left of 400, while
     * _left keeps 500.
     */
    @Override
    public void dragEnd()
    {
      if (_enabled)
      {
        super.dragEnd();
        Style style = _draggable.getElement().getStyle();

        // Absolute* is relative to the document
        int left = _draggable.getAbsoluteLeft();
        int top = _draggable.getAbsoluteTop();
        int scrollTop = Window.getScrollTop();
        int scrollLeft = Window.getScrollLeft();

        int fixedLeft = left - scrollLeft;
        int fixedTop = top - scrollTop;

        style.setPosition(Style.Position.FIXED);
        style.setPropertyPx("left", fixedLeft);
        style.setPropertyPx("top", fixedTop);

        _draggable._left = left;
        _draggable._top = top;

        // Restore the saved scroll positions of the content
        adjustScrollBars();
      }
    }

    @Override
    public void dragMove()
    {
      if (_enabled)
      {
        super.dragMove();
        // Restore the saved scroll positions of the content
        adjustScrollBars();
      }
    }

    /**
     * The window is raised without moving focus. Scroll positions are saved before the superclass
     * starts the drag and reapplied right after it.
     */
    @Override
    public void dragStart()
    {
      if (_enabled)
      {
        _draggable.bringToFront(false);

        // before we start moving, save the scroll bar positions
        saveScrollBarPositions();

        super.dragStart();

        // call this to make sure scroll position got set
        adjustScrollBars();
      }
    }

    // Sets the scroll bar position of the content back to the saved values
    private void adjustScrollBars()
    {
      // Only DockPanel content with a ScrollPanel found by saveScrollBarPositions is adjusted.
      if (_draggable._content instanceof DockPanel && _scrollPanelWidget != null)
      {
        ((ScrollPanel) _scrollPanelWidget).setVerticalScrollPosition(_verticalScrollPosition);
        ((ScrollPanel) _scrollPanelWidget).setHorizontalScrollPosition(_horizontalScrollPosition);
      }
    }

    // Saves the scroll bar position of a scroll panel within a dock panel content
    private void saveScrollBarPositions()
    {
      // Checks every child of the DockPanel, so when there are several ScrollPanels the last one
      // found is the one remembered.
      if (_draggable._content instanceof DockPanel)
      {
        for (int i = 0; i < ((DockPanel) _draggable._content).getWidgetCount(); i++)
        {
          // get the widget from the dock panel that is a scroll panel
          if (((DockPanel) _draggable._content).getWidget(i) instanceof ScrollPanel)
          {
            _scrollPanelWidget = ((DockPanel) _draggable._content).getWidget(i);
            _verticalScrollPosition = ((ScrollPanel) _scrollPanelWidget).getVerticalScrollPosition();
            _horizontalScrollPosition = ((ScrollPanel) _scrollPanelWidget).getHorizontalScrollPosition();
          }
        }
      }
    }
  }

  /**
   * Pairs one combination of direction bits with the letters used for its style class.
   */
  private static final class Direction
  {
    private int _directionBits;
    private String _directionLetters;

    private Direction(int directionBits, String directionLetters)
    {
      _directionBits = directionBits;
      _directionLetters = directionLetters;
    }
  }

  /**
   * Runs once, deferred from the constructor: it sizes the content, raises the window without
   * focusing it, and then makes it visible or maximizes it.
   */
  private static final class SetContentSizeCommand implements Scheduler.ScheduledCommand
  {
    private ResizableWindow _window;
    private int _width;
    private int _height;
    private WindowState _state;

    private SetContentSizeCommand(ResizableWindow window, int width, int height, WindowState state)
    {
      _window = window;
      _width = width;
      _height = height;
      _state = state;
    }

    @Override
    public void execute()
    {
      _window.setContentSize(_width, _height);
      _window.bringToFront(false);

      if (_state == WindowState.MAXIMIZED)
      {
        // Maximize after a short delay, once the browser has laid out the window
        new MyWorkaround3(_window);
      }
      else
      {
        // The flag must be cleared before setVisible, or the call would be ignored.
        _window._ignoreSetVisible = false;
        _window.setVisible(true);
      }
    }
  }

  private static final class TaskbarButton extends Button
  {
    private ResizableWindow _window;

    private TaskbarButton(ResizableWindow window)
    {
      // The id is the window id with a fixed suffix, and the button text is the current title.
      super(window.getID() + "_TASKBAR_BUTTON", "ignore", window.getTitle());

      _window = window;
      // Existing BUTTON styling plus the taskbar button styling
      setStyleName("BUTTON TASKBAR_BUTTON");

      // A click restores the window if needed and raises it with its focus.
      addClickHandler(new ClickHandler()
      {
        public void onClick(ClickEvent event)
        {
          doRestore();
        }
      });
    }

    @Override
    public void setText(String text)
    {
      super.setText(text);
    }

    private void doRestore()
    {
      _window.restore(true);
    }
  }

  /**
   * After 3 ms widens the scroll panel by one pixel and then chains MyWorkaround2. For example, an
   * offset width of 500 becomes 501px and, 2 ms later, 100%.
   */
  private static final class MyWorkaround extends Timer
  {
    private ScrollPanel _scrollPanel;

    private MyWorkaround(ScrollPanel scrollPanel)
    {
      _scrollPanel = scrollPanel;
      schedule(3);
    }

    @Override
    public void run()
    {
      // Force a resizing of the scroll panel by changing its width
      _scrollPanel.setWidth((_scrollPanel.getOffsetWidth() + 1) + "px");

      new MyWorkaround2(_scrollPanel);
    }
  }

  private static final class MyWorkaround2 extends Timer
  {
    private ScrollPanel _scrollPanel;

    private MyWorkaround2(ScrollPanel scrollPanel)
    {
      _scrollPanel = scrollPanel;
      schedule(2);
    }

    @Override
    public void run()
    {
      // Returns the scroll panel to filling its container.
      _scrollPanel.setWidth("100%");
    }

  }

  /**
   * After 3 ms lets visibility changes through, forces the maximized state, and focuses the
   * content's first focusable unless focus is already inside it.
   */
  private static final class MyWorkaround3 extends Timer
  {
    private ResizableWindow _window;

    private MyWorkaround3(ResizableWindow window)
    {
      _window = window;
      schedule(3);
    }

    @Override
    public void run()
    {
      _window._ignoreSetVisible = false;
      _window.setState(WindowState.MAXIMIZED, true);

      if (!WidgetUtil.isCurrentFocusableDescendant((IComponent) _window._content))
      {
        WidgetUtil.setFirstFocusable((IComponent) _window._content, true);
      }
    }
  }

  /**
   * Works in two phases: after the delay it adds FADE_OUT and reschedules itself for 500 ms, and
   * the second run hides the window. For example, a delay of 3000 fades at 3 s and hides at 3.5 s.
   */
  private static final class AutoCloseTimer extends Timer
  {
    private ResizableWindow _window;
    private boolean _addedStyle;

    private AutoCloseTimer(ResizableWindow window, int delay)
    {
      _window = window;
      schedule(delay);
    }

    @Override
    public void run()
    {
      if (!_addedStyle)
      {
        _window.addStyleName("FADE_OUT");
        _addedStyle = true;
        schedule(500);
      }
      else
      {
        _window.hide();
      }
    }
  }
}
