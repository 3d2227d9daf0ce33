/*
 * Client-side root of the browser page. The constructor stores the instance in a static singleton,
 * picks a root container (a layout panel or the plain root panel) and passes each initial server
 * property through set. After that, the server drives the page through set, add, put, remove and
 * execute, which edit head elements (meta, stylesheets, favicon), polling, key handling and
 * navigation. A native preview handler watches mouse-down, wheel and key-down events for window
 * shortcuts, the default button and key-pressed events. Timers poll for updates, notice session
 * expiry and debounce resizes, while queued component updates and tab visibility changes are
 * drained for reporting.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.LinkElement;
import com.google.gwt.dom.client.MetaElement;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandException;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.DownloadCommand;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReinitCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.UnsavedChangesMode;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * One object serves as the listener for window close and closing, resize, history changes, native
 * event previews and test results, so each callback works on the same page state.
 */
public class Page implements IComponent, CommandHandler, Event.NativePreviewHandler, ResizeHandler, CloseHandler<Window>, Window.ClosingHandler, HasDirection, ValueChangeHandler<String>, TestDriver.TestListener,
    Updatable {

  /**
   * Tag and attribute names used when reading or editing elements under the document head.
   */
  private static final String CONTENT = "content";
  private static final String CONTENT_TYPE = "content-type";
  private static final String EMPTY_STRING = "";
  private static final String HEAD = "head";
  private static final String HREF = "href";
  private static final String HTTP_EQUIV = "http-equiv";
  private static final String LINK = "link";
  private static final String META = "meta";
  private static final String NAME = "name";
  private static final String REL = "rel";
  private static final String SCHEME = "scheme";
  private static final String STYLE = "style";
  private static final String STYLESHEET = "stylesheet";
  private static final String TEXT_CSS = "text/css";
  private static final String TYPE = "type";

  /**
   * Set by the constructor; static callbacks such as setShowing, test and the timers reach the
   * page only through this field, so they must not run before a Page exists.
   */
  private static Page s_instance = null;

  private String _id;

  /**
   * Pending component updates; queueUpdate keeps at most one entry per component id and property
   * pair.
   */
  private List<ComponentUpdate> _queuedUpdates = new ArrayList<ComponentUpdate>();

  private PollingTimer _pollingTimer;

  private boolean _requiresRootLayoutPanel;

  private WindowManager _windowManager;

  /**
   * Starts at 10 and grows by one on each getNextZIndex call.
   */
  private int _nextZIndex = 10;

  private boolean _pollingEnabled;

  private long _pollingInterval;

  private MyPickupDragController _dragController;

  private AbsolutePanel _absolutePanel;

  private boolean _fireEventsUsingJSON;

  private boolean _shiftHeldDownDuringLastMouseDown;

  private boolean _ctrlHeldDownDuringLastMouseDown;

  /**
   * Null means every key code passes the KEY_PRESSED filter in previewKeyDown; a non-null list
   * lets only its codes through.
   */
  private List<Integer> _enabledKeyPressedCodes;

  /**
   * The top of the stack is the current default button; setDefault keeps each button in the stack
   * at most once.
   */
  private Stack<Button> _defaultButtons = new Stack<Button>();

  private String _sessionTimeoutURL;

  private SessionTimeoutTimer _sessionTimeoutTimer;

  private long _serialNumber;

  private EventSupport _eventSupport = new EventSupport();

  private Focusable _lastFocusable;

  private ResizeTimer _resizeTimer = new ResizeTimer();

  private Map<String, IComponent> _widgets = new HashMap<String, IComponent>();

  /**
   * Remembered so the next STYLE value can first remove the style names this property added
   * before.
   */
  private String _previouslyAddedStyle;

  /**
   * Empty means no favicon link has been added yet, so setFavicon has nothing to remove.
   */
  private String _faviconPath = EMPTY_STRING;

  private boolean _sentClosed;

  private String _state;

  private ComponentValues _testDriverValues;

  private TestDriver _testDriver;

  /**
   * The last reported visibility, compared with _showing to decide whether a VISIBLE update is
   * due.
   */
  private boolean _origShowing = true;
  private boolean _showing = true;

  private boolean _sessionExpired;

  private String _locale;

  Page(ComponentValues values) {
    // Published first because the static helpers reach the page only through s_instance.
    s_instance = this;

    _id = values.getId();

    _sessionTimeoutURL = values.getString(Property.URL);
    // The timeout is in seconds; the timer schedules itself only when the value is positive.
    _sessionTimeoutTimer = new SessionTimeoutTimer(values.getInt(Property.SESSION_TIMEOUT));

    WidgetUtil.debugMode = values.getBoolean(Property.DEBUG);

    String protocol = values.getString(Property.PROTOCOL);
    // A case-insensitive match on JSON; a missing or different protocol leaves JSON events off.
    _fireEventsUsingJSON = (protocol != null) && protocol.equalsIgnoreCase("JSON");

    _requiresRootLayoutPanel = values.getBoolean(Property.REQUIRES_ROOT_LAYOUT_PANEL);

    _serialNumber = values.getLong(Property.SERIAL_NUMBER);

    if (_requiresRootLayoutPanel) {
      _absolutePanel = new AbsolutePanel();
      _absolutePanel.setStyleName("ROOT_ABSOLUTE_PANEL");
      RootLayoutPanel.get().add(_absolutePanel);
      _windowManager = _absolutePanel.getWindowManager();
    } else {
      _windowManager = new WindowManager(RootPanel.get());
    }

    _dragController = new MyPickupDragController(getAbsolutePanel());

    // The root element carries the page id, so the DOM node can be matched to this page's id.
    getRoot().getElement().setId(_id);

    Window.addCloseHandler(this);
    Window.addWindowClosingHandler(this);

    // The initial properties go through the same set method as later updates, so STYLE, polling,
    // key codes and the rest start in the state a later update would produce.
    for (Property property : values.getProperties()) {
      Value value = values.getValue(property);
      set(property, value);
    }

    Event.addNativePreviewHandler(this);
    Window.addResizeHandler(this);

    listenForVisibilityEvents();

    // The baseline is taken after the visibility listener is attached, so getUpdatedProperties
    // reports only later changes.
    _origShowing = _showing;
  }

  /**
   * This method calls a JSNI method which listens for "visibilitychange" events (and sets the
   * showing flag when appropriate). If the browser does not support visibility events,
   * nothing is done.
   */
  private native void listenForVisibilityEvents() /*-{

    // set the hidden property and change event name, depending on browser
    var hidden, visibilityChange;
    if (typeof $doc.hidden !== "undefined") {
      hidden = "hidden";
      visibilityChange = "visibilitychange";
    } else if (typeof $doc.msHidden !== "undefined") {
      hidden = "msHidden";
      visibilityChange = "msvisibilitychange";
    } else if (typeof $doc.webkitHidden !== "undefined") {
      hidden = "webkitHidden";
      visibilityChange = "webkitvisibilitychange";
    }

    function changeShowing() {
      if (!$doc[hidden]) {
        // tab is now showing
        $entry(@com.ibm.tenx.ui.gwt.client.Page::setShowing(Z)( true ));
      } else {
        // tab is not showing
        $entry(@com.ibm.tenx.ui.gwt.client.Page::setShowing(Z)( false ));
      }
    }

    if (typeof $doc[hidden] !== "undefined" && typeof $doc.addEventListener !== "undefined") {
      // if we have handled detecting the document being visible - listen for the visibility events and call the changeShowing method
      $doc.addEventListener(visibilityChange, changeShowing, false);
    }
  }-*/;

  MyPickupDragController getDragController() {
    return _dragController;
  }

  public static Page getInstance() {
    return s_instance;
  }

  public static boolean isInitialized() {
    return (s_instance != null);
  }

  private boolean requiresRootLayoutPanel() {
    return _requiresRootLayoutPanel;
  }

  long getSerialNumber() {
    return _serialNumber;
  }

  boolean isShowing() {
    return _showing;
  }

  /**
   * Called from the native visibilitychange listener. The flag changes, and WidgetUtil.updateState
   * is asked to report the page, only when the state really differs, so repeated events with the
   * same state do nothing.
   */
  private static void setShowing(boolean showing) {
    if (s_instance._showing != showing) {
      s_instance._showing = showing;
      WidgetUtil.updateState(s_instance);
    }
  }

  /**
   * Dispatches on the property's identity; properties with no branch here are silently ignored.
   */
  @Override
  public void set(Property property, Value value) {
    // Each map entry becomes an attribute of the root element; a null map leaves the attributes as
    // they are.
    if (property == Property.ATTRIBUTES) {
      Map<String, Value> map = ValueUtil.getMap(value);
      if (map != null) {
        Element e = getRoot().getElement();
        for (String key : map.keySet()) {
          WidgetUtil.setAttribute(e, key, map.get(key));
        }
      }
    } else if (property == Property.CHECK_FOR_UNSAVED_CHANGES) {
      WidgetUtil.setCheckForUnsavedChanges(ValueUtil.getBoolean(value));
    } else if (property == Property.CLIENT_MESSAGES) {
      // The message table is updated first, so translate returns the new PLEASE_WAIT text when
      // that key is in the update.
      ClientMessage.updateMessages(value);
      if (value instanceof HashMapValue) {
        HashMap<?, ?> map = ((HashMapValue) value).get();
        for (Object key : map.keySet()) {
          if (key.equals("PLEASE_WAIT"))
            LoadingPanel.setDelayMessage(ClientMessage.PLEASE_WAIT.translate());
        }
      }
    } else if (property == Property.DEBUG) {
      WidgetUtil.debugMode = ValueUtil.getBoolean(value);
    } else if (property == Property.DEBUG_PERFORMANCE) {
      WidgetUtil.debugPerformance = ValueUtil.getBoolean(value);
    } else if (property == Property.ENABLED_EVENTS) {
      WidgetUtil.set(this, property, value);
    } else if (property == Property.ENABLED_KEY_CODES) {
      // A null or empty list resets the filter to null, which lets every code through. For
      // example, [13, 27] limits KEY_PRESSED to Enter and Escape.
      _enabledKeyPressedCodes = new ArrayList<Integer>();
      List<Value> codes = ValueUtil.getList(value);
      if (codes != null && !codes.isEmpty()) {
        for (Value code : codes)
          _enabledKeyPressedCodes.add(ValueUtil.getInt(code));
      } else {
        _enabledKeyPressedCodes = null;
      }
    } else if (property == Property.FAVICON) {
      setFavicon(ValueUtil.getString(value));
    } else if (property == Property.FRAGMENT) {
      // Passing false records the fragment without firing a history event, so a fragment set by
      // the server is not sent back as FRAGMENT_CHANGED.
      History.newItem(ValueUtil.getString(value), false);
    } else if (property == Property.LANGUAGE) {
      Document.get().getDocumentElement().setLang(ValueUtil.getString(value));
    } else if (property == Property.LOCALE) {
      _locale = ValueUtil.getString(value);
    } else if (property == Property.META) {
      setMeta(ValueUtil.getList(value));
    } else if (property == Property.MIN_HEIGHT) {
      getRoot().getElement().getStyle().setProperty("minHeight", ValueUtil.getString(value));
    } else if (property == Property.MIN_WIDTH) {
      getRoot().getElement().getStyle().setProperty("minWidth", ValueUtil.getString(value));
    } else if (property == Property.PAGE_STATE) {
      _state = ValueUtil.getString(value);
    } else if (property == Property.POLLING_ENABLED) {
      // Both polling properties re-evaluate the timer through updatePoller, so they can arrive in
      // either order.
      _pollingEnabled = ValueUtil.getBoolean(value);
      updatePoller();
    } else if (property == Property.POLLING_INTERVAL) {
      _pollingInterval = ValueUtil.getLong(value);
      updatePoller();
    } else if (property == Property.SERIAL_NUMBER) {
      _serialNumber = ValueUtil.getLong(value);
    } else if (property == Property.SERVER_ACTIVITY_INDICATOR_DELAY) {
      LoadingPanel.setDelay(ValueUtil.getInt(value));
    } else if (property == Property.STYLE_SHEETS) {
      setStyleSheets(ValueUtil.getList(value));
    } else if (property == Property.STYLE) {
      // Only names from the previous STYLE value are removed before the new ones are added, and a
      // null value just clears them. For example, "a b" followed by "b c" removes a and b and then
      // adds b and c; style names from other sources stay.
      if (_previouslyAddedStyle != null) {
        for (String style : WidgetUtil.parseStyles(_previouslyAddedStyle))
          getRoot().removeStyleName(style);
      }
      String styleToAdd = ValueUtil.getString(value);
      if (styleToAdd != null) {
        for (String style : WidgetUtil.parseStyles(styleToAdd))
          getRoot().addStyleName(style);
      }
      _previouslyAddedStyle = styleToAdd;
    } else if (property == Property.TEST_DRIVER) {
      // Only the raw values are stored and any existing driver is dropped; initTest builds the new
      // driver later.
      _testDriverValues = (ComponentValues) value;
      _testDriver = null;
    } else if (property == Property.TEXT_DIRECTION) {
      setDirection(WidgetUtil.parseTextDirection(value));
    } else if (property == Property.TITLE) {
      setTitle(ValueUtil.getString(value));
      RootPanel.getBodyElement().setAttribute("aria-label", ValueUtil.getString(value));
    } else if (property == Property.TOP) {
      // The value is cast directly to IntegerValue and scrolls vertically, keeping the horizontal
      // offset at 0.
      Window.scrollTo(0, ((IntegerValue) value).get());
    } else if (property == Property.UNSAVED_CHANGES_MODE) {
      // valueOf throws IllegalArgumentException for a name that is not a constant of
      // UnsavedChangesMode.
      WidgetUtil.setUnsavedChangesMode(UnsavedChangesMode.valueOf(ValueUtil.getString(value)));
    } else if (property == Property.URL) {
      // This URL is the redirect target used by doSessionExpired.
      _sessionTimeoutURL = ValueUtil.getString(value);
    }
  }

  /**
   * Builds the driver from the stored values and clears them, so a second call without new
   * TEST_DRIVER values builds nothing. In auto-run mode the page itself is the listener, so
   * results go to onSuccess or onError.
   */
  void initTest() {
    if (_testDriverValues != null) {
      _testDriver = new TestDriver(_testDriverValues);
      _testDriverValues = null;
      if (_testDriver.isAutoRun()) {
        test(this);
      }
    }
  }

  @Override
  public void setDirection(Direction dir) {
    // Any direction other than LTR or RTL removes the dir attribute from the body.
    switch (dir) {
      case LTR:
        Document.get().getBody().setDir("ltr");
        break;
      case RTL:
        Document.get().getBody().setDir("rtl");
        break;
      default:
        Document.get().getBody().removeAttribute("dir");
        break;
    }
  }

  @Override
  public Direction getDirection() {
    throw new UnsupportedOperationException();
  }

  /**
   * Existing meta tags are kept, and each entry appends a new tag; a null list does nothing.
   */
  private void setMeta(List<Value> metaList) {
    if (metaList != null) {
      for (Value meta : metaList)
        addMeta(ValueUtil.getMap(meta));
    }
  }

  /**
   * Uses the first head element. Name and content are always set, but scheme is set only when the
   * map provides one.
   */
  private void addMeta(Map<String, Value> meta) {
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    String name = ValueUtil.getString(meta.get(NAME));
    String content = ValueUtil.getString(meta.get(CONTENT));
    String scheme = ValueUtil.getString(meta.get(SCHEME));

    MetaElement metaElement = Document.get().createMetaElement();
    metaElement.setName(name);
    metaElement.setContent(content);
    if (scheme != null)
      metaElement.setAttribute(SCHEME, scheme);

    head.appendChild(metaElement);

  }

  /**
   * The live NodeList is copied first, because removing nodes while indexing a live list would
   * shift its items. Names are compared case-insensitively, and every matching tag is removed.
   */
  void removeMeta(String name) {
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    NodeList<Element> metaTags = head.getElementsByTagName(META);
    if (metaTags != null) {
      int numMetaTags = metaTags.getLength();
      List<Element> metaList = new ArrayList<Element>();
      for (int i = 0; i < numMetaTags; i++) {
        metaList.add(metaTags.getItem(i));
      }

      for (Element meta : metaList)
        if ((meta != null) && (meta.getAttribute(NAME) != null) && (meta.getAttribute(NAME).equalsIgnoreCase(name)))
          meta.removeFromParent();
    }
  }

  /**
   * Appends one link per URL in list order through addStyleSheet; a null list does nothing.
   */
  static void setStyleSheets(List<Value> styleSheets) {
    if (styleSheets != null) {
      for (Value styleSheet : styleSheets) {
        String url = ValueUtil.getString(styleSheet);
        addStyleSheet(url);
      }
    }
  }

  /**
   * Polling counts as active only when it is enabled and has a positive interval.
   */
  boolean isPollingEnabled() {
    return _pollingEnabled && _pollingInterval > 0;
  }

  /**
   * Keeps the shorter interval. For example, a current interval of 5000 with a request of 2000
   * becomes 2000, while a request of 10000 keeps 5000. An unset interval of 0 or less always takes
   * the requested one.
   */
  void startPolling(long interval) {
    if (_pollingInterval <= 0 || _pollingInterval > interval) {
      _pollingInterval = interval;
    }

    _pollingEnabled = true;

    updatePoller();
  }

  void stopPolling() {
    _pollingEnabled = false;
    updatePoller();
  }

  /**
   * The existing timer is cancelled before it is rescheduled, so only one repeating schedule runs.
   * The long interval is cast to int milliseconds. When polling is off, the timer is cancelled and
   * dropped.
   */
  private void updatePoller() {
    if (_pollingEnabled && _pollingInterval > 0) {
      if (_pollingTimer == null) {
        _pollingTimer = new PollingTimer();
      } else {
        _pollingTimer.cancel();
      }

      _pollingTimer.scheduleRepeating((int) _pollingInterval);
    } else if (_pollingTimer != null) {
      _pollingTimer.cancel();
      _pollingTimer = null;
    }
  }

  void setTitle(String title) {
    if (title != null)
      Document.get().setTitle(title);
  }

  /**
   * Adds the test driver and its steps to the widget map so tests can find them by id; an entry
   * with the same id is overwritten.
   */
  Map<String, IComponent> getComponentMap() {
    Map<String, IComponent> map = WidgetUtil.getComponentMap(this);
    if (_testDriver != null) {
      map.put(_testDriver.getID(), _testDriver);

      for (IComponent step : _testDriver.getComponents(false)) {
        map.put(step.getID(), step);
      }
    }

    return map;
  }

  /**
   * Looks in the component tree first and falls back to widgets registered through registerWidget.
   */
  public IComponent getComponent(String id) {
    IComponent c = WidgetUtil.getComponent(this, id);
    if (c == null) {
      c = _widgets.get(id);
    }

    return c;
  }

  /**
   * Keyed by id, so registering a second component with the same id replaces the first;
   * remove(String) deletes the entry.
   */
  void registerWidget(IComponent c) {
    _widgets.put(c.getID(), c);
  }

  /**
   * Only -1, meaning append, is accepted. Dialogs are centered and shown, and popups are
   * registered before they are shown. Resizable windows go into the absolute panel in layout mode
   * and to the window manager otherwise. Anything else is cast to Widget and added to the absolute
   * panel.
   */
  @Override
  public void add(IComponent component, int index) {
    if (index == -1) {
      if (component instanceof Dialog) {
        ((Dialog) component).center();
        ((Dialog) component).show();
      } else if (component instanceof PopupPanel) {
        PopupPanelManager.getInstance().register((PopupPanel) component);

        ((PopupPanel) component).show();
      } else if (component instanceof ResizableWindow) {
        if (_absolutePanel != null) {
          _absolutePanel.add(component, -1);
        } else {
          _windowManager.show((ResizableWindow) component);
        }
      } else {
        getAbsolutePanel().add((Widget) component);
      }
    } else {
      throw new RuntimeException("Attempt to insert a component (" + component + ") to the page at index " + index);
    }
  }

  @Override
  public List<IComponent> getComponents() {
    return getComponents(false);
  }

  /**
   * Merges three sources in order: the absolute panel's contents, registered widgets, then popup
   * panels from PopupPanelManager. contains checks keep a top-level item from being listed twice.
   * Children are included only when recursive is true.
   */
  @Override
  public List<IComponent> getComponents(boolean recursive) {
    List<IComponent> allComponents = new ArrayList<IComponent>();

    List<IComponent> components = WidgetUtil.getComponents(getAbsolutePanel(), recursive);
    if (components != null)
      allComponents.addAll(components);

    // add all "widgets" if they exist
    for (IComponent widget : _widgets.values()) {
      if (!allComponents.contains(widget)) {
        allComponents.add(widget);
        if (recursive) {
          List<IComponent> widgetChildren = widget.getComponents(true);
          if (widgetChildren != null)
            allComponents.addAll(widgetChildren);
        }
      }
    }

    // add all popup panels
    for (IComponent popupComponent : PopupPanelManager.getInstance().getPopupPanels()) {
      if (!allComponents.contains(popupComponent))
        allComponents.add(popupComponent);
      if (recursive) {
        components = popupComponent.getComponents(true);
        if (components != null)
          for (IComponent c : components) {
            if (allComponents.contains(c))
              continue;
            allComponents.add(c);
          }
      }

    }
    return allComponents;
  }

  /**
   * Returns the panel that carries the page id and style names, which in layout mode differs from
   * the container that holds child components.
   */
  public Panel getRoot() {
    if (requiresRootLayoutPanel()) {
      return RootLayoutPanel.get();
    } else {
      return RootPanel.get();
    }
  }

  /**
   * Returns the container that holds child components; RootPanel is itself an AbsolutePanel, so
   * both modes return the same type.
   */
  private com.google.gwt.user.client.ui.AbsolutePanel getAbsolutePanel() {
    if (requiresRootLayoutPanel())
      return _absolutePanel;
    else
      return RootPanel.get();
  }

  /**
   * Mirrors add: each kind of component is hidden or detached in the matching way, and the id is
   * then dropped from the registered widgets. An unknown id does nothing.
   */
  @Override
  public void remove(String id) {
    IComponent c = getComponent(id);
    if (c != null) {
      if (c instanceof Dialog) {
        ((Dialog) c).hide();
      } else if (c instanceof PopupPanel) {
        ((PopupPanel) c).hide();
        PopupPanelManager.getInstance().deregister(id);
      } else if (c instanceof ResizableWindow) {
        ((ResizableWindow) c).hide();
      } else {
        ((Widget) c).removeFromParent();
      }

      _widgets.remove(id);
    }
  }

  void hideLoading() {
    LoadingPanel.hideLoadingPanel();
  }

  /**
   * Merges updates in place. If an entry for the same component id and property (compared by
   * identity) exists, its value is overwritten and it keeps its queue position. For example, two
   * VALUE updates for id x leave one entry holding the later value.
   */
  void queueUpdate(ComponentUpdate update) {
    for (ComponentUpdate existing : _queuedUpdates) {
      if (existing.getId().equals(update.getId()) && (existing.getProperty() == update.getProperty())) {
        existing.set(existing.getProperty(), update.getValue(update.getProperty()));
        return;
      }
    }

    _queuedUpdates.add(update);
  }

  /**
   * Hands out a copy and clears the queue, so each update is returned once; an empty queue yields
   * a new empty list.
   */
  List<ComponentUpdate> getQueuedUpdates() {
    if (_queuedUpdates.isEmpty())
      return new ArrayList<ComponentUpdate>(0);

    List<ComponentUpdate> updates = new ArrayList<ComponentUpdate>(_queuedUpdates);
    _queuedUpdates.clear();

    return updates;
  }

  @Override
  public void execute(ComponentCommand command) throws CommandException {
    // Clear check for unsaved changes when we get a request to navigate to a
    // new page

    if (command instanceof NavigationCommand) {
      // Targets null, _parent, _self and _top are treated as leaving the current page. The
      // unsaved-changes check is turned off so the navigation is not blocked by a closing prompt.
      // Downloads are not marked as disposing the page.
      NavigationCommand nav = (NavigationCommand) command;
      String target = nav.getTarget();
      if ((target == null) || target.equals("_parent") || target.equals("_self") || target.equals("_top")) {
        // The disposed flag is only set for navigation commands that target
        // the current window, not for downloads.
        if (!(command instanceof DownloadCommand))
          WidgetUtil.setPageDisposed(true);
        WidgetUtil.setCheckForUnsavedChanges(false);
      }

      // A null target replaces the current location; any named target, including _self, goes
      // through Window.open with the command's features.
      if (target == null) {
        Window.Location.assign(nav.getURL());
      } else {
        Window.open(nav.getURL(), target, nav.getFeatures());
      }
    } else if (command instanceof ReinitCommand) {
      // Reload the current page
      executeReinit();
    } else if (command instanceof ReloadCommand) {
      // The reload is delegated with this page's id and the locale from the LOCALE property.
      WidgetUtil.executeReload((ReloadCommand) command, getID(), _locale);
    }

  }

  static void executeReinit() {
    // Reload the current page
    Window.Location.reload();
  }

  @Override
  public String getID() {
    return _id;
  }

  @Override
  public void add(Property property, int index, Value value) {
    // Index -1 appends a key code and any other index inserts at that position. META and
    // STYLE_SHEETS ignore the index and append.
    if (property == Property.ENABLED_KEY_CODES) {
      if (_enabledKeyPressedCodes == null)
        _enabledKeyPressedCodes = new ArrayList<Integer>();

      if (index == -1)
        _enabledKeyPressedCodes.add(ValueUtil.getInt(value));
      else
        _enabledKeyPressedCodes.add(index, ValueUtil.getInt(value));
    } else if (property == Property.META) {
      addMeta(ValueUtil.getMap(value));
    } else if (property == Property.STYLE_SHEETS) {
      addStyleSheet(ValueUtil.getString(value));
    }
  }

  /**
   * After the new link is appended, the head is tidied: a meta tag is moved to the front, and
   * style tags without a type get text/css.
   */
  static void addStyleSheet(String url) {
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    LinkElement link = Document.get().createLinkElement();
    link.setRel(STYLESHEET);
    link.setType(TEXT_CSS);
    link.setHref(url);
    head.appendChild(link);
    cleanHeadTagElements(head);
  }

  /**
   * <p>
   * A series of corrections to the elements added under the head tag
   * </p>
   */
  private static void cleanHeadTagElements(Element head) {
    reorderHeadTagElements(head);
    addTypeAttributeToStyle(head);
  }

  /**
   * <p>
   * Add the "type" attribute to all style tags under the head tag
   * </p>
   */
  private static void addTypeAttributeToStyle(Element head) {
    if (head == null)
      return;
    // Style elements with a null or blank type attribute get text/css; all others are left as they
    // are.
    final NodeList<Element> metaTags = head.getElementsByTagName(STYLE);
    Element styleElement = null;
    for (int i = 0; (metaTags != null) && (i < metaTags.getLength()); i++) {
      styleElement = metaTags.getItem(i);
      String attribute = styleElement.getAttribute(TYPE);
      if (attribute == null || attribute.trim().equals(EMPTY_STRING))
        styleElement.setAttribute(TYPE, TEXT_CSS);
    }
  }

  /**
   * <p>
   * Reorder elements under the head tag, so that meta with Content-Type is first and the rest of
   * the tags follow the original order.
   * </p>
   */
  private static void reorderHeadTagElements(Element head) {
    if (head == null)
      return;
    // The match is case-sensitive, so only a lowercase content-type value is found. If no tag
    // matches, metaTag still holds the last meta element examined, and that element is moved to
    // the front. With no meta tags at all, nothing moves.
    final NodeList<Element> metaTags = head.getElementsByTagName(META);
    Element metaTag = null;
    for (int i = 0; (metaTags != null) && (i < metaTags.getLength()); i++) {
      metaTag = metaTags.getItem(i);
      String attribute = metaTag.getAttribute(HTTP_EQUIV);
      if (attribute != null && attribute.equals(CONTENT_TYPE))
        break;
    }
    if (metaTag != null) {
      head.removeChild(metaTag);
      head.insertFirst(metaTag);
    }
  }

  /**
   * The previous icon link is removed by its stored path before a new one is appended. A null URL
   * is stored as empty, so the next call skips removal.
   */
  private void setFavicon(String url) {
    if (!_faviconPath.equals(EMPTY_STRING))
      removeFavicon(_faviconPath);
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    LinkElement link = Document.get().createLinkElement();
    link.setRel("shortcut icon");
    link.setType("image/x-icon");
    link.setHref(url);
    head.appendChild(link);
    _faviconPath = url != null ? url : EMPTY_STRING;
  }

  @Override
  public void remove(Property property, int index) {
    // Because index is an int, List.remove removes the code at that position, not a code with that
    // value.
    if (property == Property.ENABLED_KEY_CODES) {
      if (_enabledKeyPressedCodes != null)
        _enabledKeyPressedCodes.remove(index);
    }
  }

  /**
   * Removes every shortcut icon link whose href matches the URL case-insensitively, working from a
   * copy of the live list.
   */
  private void removeFavicon(String url) {
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    NodeList<Element> links = head.getElementsByTagName(LINK);
    if (links != null) {
      int numLinks = links.getLength();
      List<Element> linkList = new ArrayList<Element>();
      for (int i = 0; i < numLinks; i++) {
        linkList.add(links.getItem(i));
      }

      for (Element link : linkList)
        if ((link != null) && (link.getAttribute(REL) != null) && (link.getAttribute(REL).equalsIgnoreCase("shortcut icon")) && (link.getAttribute(HREF) != null)
            && (link.getAttribute(HREF).equalsIgnoreCase(url)))
          link.removeFromParent();
    }
  }

  /**
   * Same copy-then-remove pattern as removeFavicon, matching links whose rel is stylesheet and
   * whose href matches the URL.
   */
  static void removeStyleSheet(String url) {
    Element head = (Element) Document.get().getElementsByTagName(HEAD).getItem(0);
    NodeList<Element> links = head.getElementsByTagName(LINK);
    if (links != null) {
      int numLinks = links.getLength();
      List<Element> linkList = new ArrayList<Element>();
      for (int i = 0; i < numLinks; i++) {
        linkList.add(links.getItem(i));
      }

      // check for rel=stylesheet and matching url and remove the element
      for (Element link : linkList)
        if ((link != null) && (link.getAttribute(REL) != null) && (link.getAttribute(REL).equalsIgnoreCase(STYLESHEET)) && (link.getAttribute(HREF) != null)
            && (link.getAttribute(HREF).equalsIgnoreCase(url)))
          link.removeFromParent();
    }

  }

  @Override
  public void update(Property property, int index, Value value) {
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled) {
    // The history handler is added only when no FRAGMENT_CHANGED handlers have been added yet, so
    // repeated enabling does not register it twice. Disabling later leaves it registered.
    if (eventType == EventType.FRAGMENT_CHANGED) {
      if (!_eventSupport.handlersAdded(eventType))
        History.addValueChangeHandler(this);
    }

    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public void onValueChange(ValueChangeEvent<String> event) {
    // Each history change is forwarded to WidgetUtil with the new fragment token.
    String fragment = event.getValue();
    WidgetUtil.fireFragmentChanged(fragment);
  }

  @Override
  public boolean isEnabled(EventType eventType) {
    // Always false at this interface level; this class reads _eventSupport directly when it
    // decides whether to fire events.
    return false;
  }

  int getNextZIndex() {
    // Post-increment, so the first call returns 10, the next 11, and so on.
    return _nextZIndex++;
  }

  @Override
  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key) {
    if (property == Property.META) {
      removeMeta(key);
    } else if (property == Property.STYLE_SHEETS) {
      removeStyleSheet(key);
    } else {
      WidgetUtil.remove(this, property, key);
    }
  }

  @Override
  public void onPreviewNativeEvent(Event.NativePreviewEvent e) {
    // Sees native events before any widget does. Mouse-down records the modifier keys for later
    // queries. A wheel event closes open menu popups, passing the target element, or null when the
    // target is not an element.
    switch (e.getTypeInt()) {
      case Event.ONMOUSEDOWN:
        _ctrlHeldDownDuringLastMouseDown = e.getNativeEvent().getCtrlKey();
        _shiftHeldDownDuringLastMouseDown = e.getNativeEvent().getShiftKey();
        break;

      case Event.ONMOUSEWHEEL:
        Element target = null;
        if (Element.is(e.getNativeEvent().getEventTarget()))
          target = Element.as(e.getNativeEvent().getEventTarget());

        MenuBar.closeAnyOpenPopups(target);
        break;

      case Event.ONKEYDOWN:
        previewKeyDown(e);
        break;
    }
  }

  private void previewKeyDown(Event.NativePreviewEvent e) {
    NativeEvent ne = e.getNativeEvent();
    switch (ne.getKeyCode()) {
      // F6 consumes the event and lets the window manager cycle windows, passing the Shift and
      // Ctrl state.
      case KeyCodes.KEY_F6:
        ne.preventDefault();
        ne.stopPropagation();
        _windowManager.cycleWindows(ne.getShiftKey(), ne.getCtrlKey());
        break;
      // Ctrl+Up restores a minimized top window, or maximizes a normal one that allows it. The
      // event is consumed only when an action is taken.
      case KeyCodes.KEY_UP:
        if (ne.getCtrlKey()) {
          // Restore the top-most minimized window
          ResizableWindow window = _windowManager.getTopWindow();
          if (window != null) {
            switch (window.getState()) {
              case MINIMIZED:
                ne.preventDefault();
                ne.stopPropagation();
                window.restore(true);
                break;
              case NORMAL:
                if (window.isMaximizable()) {
                  ne.preventDefault();
                  ne.stopPropagation();
                  window.setState(WindowState.MAXIMIZED);
                }
            }
          }
        }
        break;
      // Ctrl+Down steps the top window down one state: maximized becomes normal, and normal
      // becomes minimized when allowed.
      case KeyCodes.KEY_DOWN:
        if (ne.getCtrlKey()) {
          // Minimize the top-most window
          ResizableWindow window = _windowManager.getTopWindow();
          if (window != null) {
            switch (window.getState()) {
              case MAXIMIZED:
                ne.preventDefault();
                ne.stopPropagation();
                window.setState(WindowState.NORMAL);
                break;
              case NORMAL:
                if (window.isMinimizable()) {
                  ne.preventDefault();
                  ne.stopPropagation();
                  window.setState(WindowState.MINIMIZED);
                }
                break;
            }
          }
        }
        break;
      // Escape goes first to an open system dialog. Otherwise it asks the top window to close,
      // unless a list box popup is open or a suggest popup has just closed.
      case KeyCodes.KEY_ESCAPE:
        // If a system dialog is open, then pressing ESCAPE closes it
        if (SystemDialog.isOpen()) {
          // consuming the event
          ne.preventDefault();
          ne.stopPropagation();
          // close the dialog
          SystemDialog.closeOpenDialog();
          break;
        }
        // Leave ESCAPE to an open list box popup or a recently closed suggest popup
        if (ListBox.getCurrentPopupPanel() == null && !SuggestBox.popupClosedRecently()) {
          // If a window has focus, then pressing ESCAPE closes it
          ResizableWindow window = _windowManager.getTopWindow();
          if (window != null) {
            ne.preventDefault();
            ne.stopPropagation();
            window.fireWindowClosing();
          }
        }
        break;
      // Shift+F10 opens the context menu of the focused component, or of the focused item inside
      // it, as resolved by getContextMenuOwner.
      case KeyCodes.KEY_F10:
        if (ne.getShiftKey()) {
          Focusable focusable = WidgetUtil.getCurrentFocusable();
          if (focusable != null) {
            Widget contextMenuOwner = getContextMenuOwner((IComponent) focusable);
            if (contextMenuOwner != null) {
              ne.preventDefault();
              ne.stopPropagation();
              PopupPanelManager.getInstance().showContextMenu(contextMenuOwner);
            }
          }
        }
        break;
    }

    // Enter activates the top default button unless a popup is displayed or a list box has focus.
    // It also does nothing when the target is a text area, button, menu bar or suggest box showing
    // suggestions, or when the target handles action or key events itself or has a mouseover
    // panel. A target id that matches no component also suppresses it.
    if (getDefaultButton() != null && ne.getKeyCode() == KeyCodes.KEY_ENTER) {
      boolean fireActionPerformed = true;

      // don't use this while a popup panel is displayed
      if ((ListBox.isPopupCurrentlyDisplayed()) || (PopupPanel.getCurrent() != null)) {
        fireActionPerformed = false;
        // don't use this if the enter key was hit to select an item out of a
        // listbox
      } else if (WidgetUtil.getCurrentFocusable() instanceof ListBox) {
        fireActionPerformed = false;
      } else {

        Element elementTarget = Element.as(ne.getEventTarget());
        String targetId = elementTarget.getId();

        if (targetId != null) {
          IComponent target = getComponent(targetId);
          if (target != null) {
            // do not use default button press if we are currently focused on an
            // element inside a text area or a button or if the event type is
            // enabled
            if ((target instanceof TextArea) || (target instanceof Button)) {
              fireActionPerformed = false;
            } else if (target.isEnabled(EventType.ACTION_PERFORMED) || target.isEnabled(EventType.KEY_PRESSED)) {
              fireActionPerformed = false;
            } else if (PopupPanelManager.getInstance().hasMouseoverPanel(target)) {
              fireActionPerformed = false;
            } else if (target instanceof MenuBar) {
              fireActionPerformed = false;
            } else if (target instanceof SuggestBox) {
              if (((SuggestBox) target).suggestionsDisplayed()) {
                fireActionPerformed = false;
              }
            }
          } else {
            fireActionPerformed = false;
          }
        }
      }

      if (fireActionPerformed) {
        WidgetUtil.fireActionPerformed(getDefaultButton());
      }
    }

    // Runs for every key-down, including keys handled above, whenever KEY_PRESSED is enabled and
    // the code passes the filter.
    if (_eventSupport.isEnabled(EventType.KEY_PRESSED) && (_enabledKeyPressedCodes == null || _enabledKeyPressedCodes.contains(ne.getKeyCode()))) {
      WidgetUtil.fireKeyPressed(this, ne.getKeyCode(), ne.getShiftKey(), ne.getCtrlKey());
    }
  }

  boolean wasControlKeyHeldDownDuringLastMouseDown() {
    return _ctrlHeldDownDuringLastMouseDown;
  }

  boolean wasShiftKeyHeldDownDuringLastMouseDown() {
    return _shiftHeldDownDuringLastMouseDown;
  }

  /**
   * Recursive search. A component with its own context menu is returned at once. A tree or table
   * passes the search to its focused node or widget. A canvas returns itself when its selected
   * element or connection has a menu, and everything else yields null.
   */
  private static Widget getContextMenuOwner(IComponent parent) {
    if (parent != null) {
      if (PopupPanelManager.getInstance().hasContextMenu((Widget) parent))
        return (Widget) parent;

      if (parent instanceof Tree) {
        TreeNode focusedNode = ((Tree) parent).getFocusedNode();
        if (focusedNode != null) {
          return getContextMenuOwner((IComponent) focusedNode.getWidget());
        }
      } else if (parent instanceof Table) {
        Widget focusedWidget = ((Table) parent).getFocusedWidget();
        if (focusedWidget != null) {
          return getContextMenuOwner((IComponent) focusedWidget);
        }
      } else if (parent instanceof Canvas) {
        Canvas canvas = (Canvas) parent;
        if ((canvas.getSelectedElement() != null && canvas.getSelectedElement().getContextMenu() != null)
            || (canvas.getSelectedConnection() != null && canvas.getSelectedConnection().getContextMenu() != null)) {
          return canvas;
        }
      }
    }

    return null;
  }

  WindowManager getWindowManager() {
    return _windowManager;
  }

  public boolean shouldFireEventsUsingJSON() {
    return _fireEventsUsingJSON;
  }

  @Override
  public void onResize(ResizeEvent e) {
    // Windows are repositioned first, then any open list box popup. The resize event is sent to
    // the server through the debounce timer only when COMPONENT_RESIZED is enabled.
    _windowManager.onResize();

    // if there is an open popup panel, fix its position
    ListBox.updatePopupPanelPosition();

    if (_eventSupport.isEnabled(EventType.COMPONENT_RESIZED)) {
      _resizeTimer.schedule(e.getWidth(), e.getHeight());
    }
  }

  /**
   * Making a button the default removes its earlier entries and pushes it, so it sits on top
   * exactly once. Clearing removes every entry, which reveals the previous default. For example,
   * with A then B pushed, setting A again gives the stack B, A with A on top; clearing A leaves B
   * on top.
   */
  void setDefault(Button button, boolean isDefault) {
    if (isDefault) {
      if (_defaultButtons.contains(button)) {
        setDefault(button, false);
      }
      _defaultButtons.push(button);
    } else {
      while (_defaultButtons.remove(button))
        ;
    }
  }

  Button getDefaultButton() {
    if (_defaultButtons.isEmpty())
      return null;

    return _defaultButtons.peek();
  }

  /**
   * Repeating poll timer. While the tab is hidden, a run is skipped unless at least 60000 ms have
   * passed since the last poll, so a hidden tab polls about once a minute. A ServiceException in
   * its callback cancels further polling.
   */
  private static final class PollingTimer extends Timer implements AsyncCallback<Void> {

    private long _lastPolled = System.currentTimeMillis();

    @Override
    public void run() {
      if (!s_instance.isShowing()) {
        if ((System.currentTimeMillis() - _lastPolled) < 60000) {
          return;
        }
      }

      WidgetUtil.getUpdates();

      _lastPolled = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(Void result) {
      // ignore
    }

    @Override
    public void onFailure(Throwable caught) {
      if (caught instanceof ServiceException) {
        cancel();
      }
    }
  }

  /**
   * Restarts the session-expiry countdown from the full buffered timeout.
   */
  public void resetSessionTimeoutTimer() {
    _sessionTimeoutTimer.reset();
  }

  /**
   * The guard sends the closed action at most once. The page is flagged disposed before the
   * request goes out.
   */
  private void sendClosed() {
    if (!_sentClosed) {
      WidgetUtil.setPageDisposed(true);
      sendAction("closed");
      _sentClosed = true;
    }
  }

  boolean sentClosed() {
    return _sentClosed;
  }

  @Override
  public void onWindowClosing(Window.ClosingEvent event) {
    // After session expiry the unsaved-changes check and the page-id cookie are skipped, so an
    // expired page never prompts. A non-null message makes the browser show its leave-page prompt.
    // The closing flag is cleared in finally even if translation throws.
    boolean hasUnsavedChanges = false;

    if (!_sessionExpired) {
      hasUnsavedChanges = WidgetUtil.hasUnsavedChanges();
      CookieManager.setPageId();
    }

    WidgetUtil.setWindowClosing(true);
    try {
      if (hasUnsavedChanges) {
        event.setMessage(ClientMessage.YOU_HAVE_UNSAVED_CHANGES.translate());
      } else {
        event.setMessage(null);
      }
    } finally {
      WidgetUtil.setWindowClosing(false);
    }
  }

  /**
   * Fire-and-forget POST to the module's svc endpoint; for example, action closed on page p1 gives
   * svc?action=closed&page=p1. The whole URL is encoded and the body is empty. Responses, errors
   * and thrown exceptions are all ignored.
   */
  private void sendAction(String action) {
    StringBuffer sb = new StringBuffer();
    sb.append(GWT.getModuleBaseURL());
    sb.append("svc?action=" + action + "&page=" + getID());

    RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, URL.encode(sb.toString()));
    try {
      builder.sendRequest("", new RequestCallback() {

        @Override
        public void onResponseReceived(Request request, Response response) {
          // Ignored
        }

        @Override
        public void onError(Request request, Throwable exception) {
          // Ignored
        }
      });
    } catch (Throwable e) {
      // Ignore any exceptions that occur
    }
  }

  @Override
  public void onClose(CloseEvent<Window> event) {
    // An expired session skips the closed notification.
    if (!_sessionExpired) {
      sendClosed();
    }
  }

  Focusable getLastFocusable() {
    return _lastFocusable;
  }

  void setLastFocusable(Focusable focusable) {
    _lastFocusable = focusable;
  }

  public String getState() {
    return _state;
  }

  /**
   * These static entry points act on the singleton; without a configured driver, testPrivate only
   * logs a debug message.
   */
  static void test() {
    test(s_instance);
  }

  static void test(TestDriver.TestListener l) {
    s_instance.testPrivate(l);
  }

  static boolean isTestComplete() {
    // False when no test driver exists.
    return (s_instance._testDriver != null && s_instance._testDriver.isTestComplete());
  }

  static String getTestResults() {
    if (s_instance._testDriver != null)
      return s_instance._testDriver.getTestResults();

    return null;
  }

  private void testPrivate(TestDriver.TestListener l) {
    if (_testDriver == null) {
      WidgetUtil.debug("No test driver configured!");
      return;
    }

    _testDriver.execute(l);
  }

  @Override
  public void onSuccess(TestDriver.TestResults results) {
    WidgetUtil.debug("PASSED: " + results.duration + " ms");
  }

  @Override
  public void onError(TestDriver.TestResults results) {
    WidgetUtil.debug("FAILED: " + results.error);
  }

  void doSessionExpired() {
    // Marks the page disposed and turns off the unsaved-changes check so leaving does not prompt.
    // With a timeout URL, it clears cookies and redirects there; otherwise it replaces the root
    // panel's contents with a plain label.
    _sessionExpired = true;

    WidgetUtil.setPageDisposed(true);
    WidgetUtil.setCheckForUnsavedChanges(false);
    CookieManager.setSessionExpired();

    if (_sessionTimeoutURL != null) {
      CookieManager.clear();

      Window.Location.assign(_sessionTimeoutURL);
    } else {
      RootPanel root = RootPanel.get();
      root.clear();
      root.add(new com.google.gwt.user.client.ui.Label("Goodbye"));
    }
  }

  @Override
  public Object getCurrentValue() {
    // The reported value is the tab visibility flag.
    return _showing;
  }

  @Override
  public void restoreValue(Object value) {
  }

  @Override
  public Object getOriginalValue(Property property) {
    return _origShowing;
  }

  @Override
  public void setOriginalValue(Property property, Value value) {
    _origShowing = ValueUtil.getBoolean(value);
  }

  @Override
  public Map<Property, Value> getUpdatedProperties() {
    // Reports VISIBLE only when visibility differs from the last report, then moves the baseline,
    // so each change is sent once; otherwise it returns null.
    if (_showing != _origShowing) {
      Map<Property, Value> updatedProps = new HashMap<Property, Value>();
      updatedProps.put(Property.VISIBLE, new BooleanValue(_showing));
      _origShowing = _showing;
      return updatedProps;
    }
    return null;
  }

  @Override
  public boolean fireValueChangedOnFocusLost() {
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull() {
    return false;
  }

  // this timer checks for updates shortly after the session timeout
  // would have elapsed, so that an expired session is noticed.
  private static final class SessionTimeoutTimer extends Timer {

    private int _sessionTimeoutSeconds;

    /**
     * Adds a 90 second buffer; for example, 1800 seconds becomes 1890 seconds, scheduled as
     * 1890000 ms. A non-positive timeout leaves the field at 0, so the timer is never scheduled.
     */
    private SessionTimeoutTimer(int sessionTimeoutSeconds) {
      if (sessionTimeoutSeconds > 0) {
        // add a buffer of 90 seconds
        _sessionTimeoutSeconds = sessionTimeoutSeconds + 90;
      }

      reset();
    }

    private void reset() {
      if (_sessionTimeoutSeconds > 0) {
        schedule(_sessionTimeoutSeconds * 1000);
      }
    }

    @Override
    public void run() {
      WidgetUtil.getUpdates();
    }
  }

  /**
   * Debounces resizes. Each schedule call cancels the pending run and keeps the latest size. For
   * example, resizes at 0, 200 and 400 ms produce one event at 900 ms carrying the last width and
   * height.
   */
  private static final class ResizeTimer extends Timer {

    private int _width;
    private int _height;

    private void schedule(int width, int height) {
      cancel();

      _width = width;
      _height = height;
      schedule(500);
    }

    @Override
    public void run() {
      WidgetUtil.fireComponentResized(s_instance, _width, _height);
    }
  }
}
