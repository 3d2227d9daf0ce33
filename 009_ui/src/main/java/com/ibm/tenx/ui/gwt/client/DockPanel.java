/*
 * Lays out child components in the edge slots of a pixel-based DockLayoutPanel and remembers which
 * widget sits in each slot: north, south, east, west, leading, trailing and center. Leading and
 * trailing are logical sides, mapped to west and east, or the reverse when the effective text
 * direction is RTL, and they may not be mixed with explicit east and west. Because the layout
 * panel needs its center added last, edge placements take the center out first and add it back
 * afterwards. Key-down events are sunk and may be filtered by an optional TabSupport. On load, the
 * panel borrows a pixel height from an ancestor when no layout parent sizes it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

class DockPanel extends DockLayoutPanel implements HasDirection, IComponent {

  /**
   * Each slot field holds the widget placed there, or null; add, remove and
   * placeLeadingAndTrailing keep them in step with the panel's children.
   */
  Widget _north;
  Widget _south;
  Widget _east;
  Widget _west;
  Widget _center;
  Widget _leading;
  Widget _trailing;
  /**
   * Sizes given when leading and trailing were placed, reused when they are placed again on attach
   * or after a direction change.
   */
  int _leadingSize;
  int _trailingSize;
  /**
   * Null is read as DEFAULT by getDirection.
   */
  HasDirection.Direction _direction;
  TabSupport _tabSupport;


  DockPanel(ComponentValues values) {
    super(Style.Unit.PX);

    // Key-down events must be sunk so onBrowserEvent can pass them to the tab support.
    sinkEvents(Event.ONKEYDOWN);
  }

  @Override
  protected void onAttach() {
    super.onAttach();
    // Re-places leading and trailing once attached so their sides follow the text direction in
    // effect in the page.
    placeLeadingAndTrailing();
  }
  
  protected void placeLeadingAndTrailing(){
    // The fields are copied first because they are cleared below, so that setLeading and
    // setTrailing do not try to remove widgets that are already gone.
    Widget leading = _leading;
    Widget trailing = _trailing;
    int leadingSize = _leadingSize;
    int trailingSize = _trailingSize;
    if (leading == null && trailing == null) {
      return;
    }
    // The center is taken out and added back last, as the layout panel requires.
    if (_center != null) {
      remove(_center);
    }
    if (_leading != null) {
      remove(_leading);
    }
    if (_trailing != null) {
      remove(_trailing);
    }
    _leading = null;
    _trailing = null;
    if (leading != null) {
      setLeading((IComponent)leading, leadingSize);
    }
    if (trailing != null) {
      setTrailing((IComponent)trailing, trailingSize);
    }
    if (_center != null) {
      setCenter(_center);
    }
  }

  @Override
  protected void onLoad() {
    super.onLoad();
  
    // layout parents size us themselves; otherwise one of our ancestors
    // has to provide a height for us
    Widget parent = this.getParent();
    
    if (parent instanceof DockPanel || parent instanceof SplitPanel || parent instanceof AbsolutePanel) {
      return;
    }

    String ourSize = this.getElement().getStyle().getHeight();

    // nothing to do if we already have a height or one was set in px
    if (this.getOffsetHeight() != 0 || (ourSize != null && ourSize.endsWith("px"))) {
      return;
    }
    
    // From here on only DOM elements are inspected, not widget parents.
    Element parentElement = this.getElement().getParentElement();
    
    // leave an absolutely positioned parent element alone
    String elementParentPosition = parentElement.getStyle().getPosition();
    if (elementParentPosition != null && elementParentPosition.equals("absolute")) {
      return;
    }

    // walk up the ancestors until one of them provides a usable height

    while (parentElement != null) {
      // Example: an ancestor with style height 300 and offset height 300 makes this panel 300px;
      // 50%, an empty value, or a zero offset without a px unit moves the walk upward; 200px is
      // copied as is, even with a zero offset. If no ancestor qualifies, the height is left unset.
      int offsetHeight = parentElement.getOffsetHeight();
      String configureHeight = parentElement.getStyle().getHeight();
      
      // a height configured without a unit is taken as pixels
      //
      // ignore if it's configured as an empty string, because that's got a
      // height calculated by the browser instead of explicitly by the developer
      if (offsetHeight != 0 && !configureHeight.endsWith("px") &&
          !configureHeight.equals("") && !configureHeight.endsWith("%")) {
        configureHeight = configureHeight + "px";
        this.setHeight(configureHeight);
        break;
      }
      // if the size is configured to be ending in pixels, then that's the size for
      // us
      else if (configureHeight != null && configureHeight.endsWith("px")) {
        setHeight(configureHeight);
        break;
      }

      // try the next parents
      parentElement = parentElement.getParentElement();
    }
  }

  /**
   * When the tab support returns false the event is dropped before the layout panel handles it;
   * with no tab support every event passes through.
   */
  public void onBrowserEvent(Event event) {

    // the tab support may swallow the event
    if (_tabSupport != null) {
      if (!_tabSupport.onBrowserEvent(event)) {
        return;
      }
    }

    super.onBrowserEvent(event);
  }

  /**
   * Set the tab support for this dock panel
   * 
   * @param tabSupport
   *          a tab support object that will be called to help decide if
   *          browser events are useful or should be dropped.
   */
  void setTabSupport(TabSupport tabSupport) {
    _tabSupport = tabSupport;
  }

  public void set(Property property, Value value) {
    WidgetUtil.set(this, property, value);
  }

  /**
   * Indexed property operations are not supported and throw.
   */
  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void put(Property property, String name, Value value) {
    WidgetUtil.put(this, property, name, value);
  }

  public void remove(Property property, String name) {
    WidgetUtil.remove(this, property, name);
  }

  public List<IComponent> getComponents() {
    return WidgetUtil.getComponents(this);
  }

  /**
   * Lists slot widgets in visual order: north, leading, the visually western widget, center, the
   * visually eastern widget, trailing, south, each followed by its descendants when recursive.
   * Under RTL the _east and _west fields swap places in this order.
   */
  public List<IComponent> getComponents(boolean recursive) {
    List<IComponent> ret = new ArrayList<IComponent>();

    String textDir = WidgetUtil.getEffectiveTextDirection(this);
    Widget realWest = "RTL".equalsIgnoreCase(textDir) ? _east : _west;
    Widget realEast = "RTL".equalsIgnoreCase(textDir) ? _west : _east;

    if (_north != null) {
      ret.add((IComponent) _north);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) _north).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    if (_leading != null) {
      ret.add((IComponent) _leading);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) _leading).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    if (realWest != null) {
      ret.add((IComponent) realWest);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) realWest).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }
    
    if (_center != null) {
      ret.add((IComponent) _center);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) _center).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    if (realEast != null) {
      ret.add((IComponent) realEast);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) realEast).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    if (_trailing != null) {
      ret.add((IComponent) _trailing);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) _trailing).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    if (_south != null) {
      ret.add((IComponent) _south);

      if (recursive) {
        List<IComponent> recurse = ((IComponent) _south).getComponents(true);
        if (recurse != null) {
          ret.addAll(recurse);
        }
      }
    }

    return ret;
  }

  /**
   * The index is ignored; placement comes from the DIRECTION and SIZE layout data. With no layout
   * data, or a direction that names no edge, the component becomes the center.
   */
  public void add(IComponent component, int index) {
    // A dock panel will send the widget to the center if no LayoutData is set
    String direction = null;
    int size = -1;
    ComponentValues values = WidgetUtil.getLayoutData(component);
    if (values != null) {
      direction = values.getString(Property.DIRECTION);
      size = values.getInt(Property.SIZE);
    }

    // the center has to be added last, so it is taken out before the new
    // component is placed and put back afterwards; focus is restored if it
    // was in the center


    if (direction != null) {
      Focusable currentFocusable = WidgetUtil.getCurrentFocusable();

      if (_center != null) {
        remove(_center);
      }

      if (direction.equalsIgnoreCase("north")) {
        setNorth(component, size);
      } else if (direction.equalsIgnoreCase("south")) {
        setSouth(component, size);
      } else if (direction.equalsIgnoreCase("east")) {
        setEast(component, size);
      } else if (direction.equalsIgnoreCase("west")) {
        setWest(component, size);
      } else if (direction.equalsIgnoreCase("leading")) {
        setLeading(component, size);
      } else if (direction.equalsIgnoreCase("trailing")) {
        setTrailing(component, size);
      } else {
        setCenter((Widget) component);
      }

      // Skipped when the new component itself became the center, since setCenter has just added
      // it.
      if (component != _center && _center != null) {
        add(_center);
        updateStyle(_center);
        
        if (currentFocusable != null && currentFocusable == _center || WidgetUtil.isDescendant(_center, currentFocusable)) {
          currentFocusable.setFocus();
        }
      }
    } else {
      setCenter((Widget) component);
    }
  }

  /**
   * Replaces any existing west widget; throws if leading or trailing are in use.
   */
  private void setWest(IComponent c, int size) {
    if ((_leading != null) || (_trailing != null)) {
      throw new IllegalStateException(
          "Cannot use EAST/WEST directions concurrently with LEADING/TRAILING");
    }
    if (_west != null) {
      remove(_west);
      _west = null;
    }
    _west = (Widget) c;
    clearSize(_west);
    addWest(_west, size);
    updateStyle(_west);
  }

  /**
   * Example: with an RTL direction the leading widget docks east at the given size, otherwise
   * west. The size is stored so the widget can be placed again later.
   */
  private void setLeading(IComponent c, int size) {
    if ((_east != null) || (_west != null)) {
      throw new IllegalStateException(
          "Cannot use EAST/WEST directions concurrently with LEADING/TRAILING");
    }
    if (_leading != null) {
      remove(_leading);
      _leading = null;
    }
    _leading = (Widget) c;
    _leadingSize = size;
    clearSize(_leading);
    String textDir = WidgetUtil.getEffectiveTextDirection(this);
    if ("RTL".equalsIgnoreCase(textDir)) {
      addEast(_leading, size);
    } else {
      addWest(_leading, size);
    }
    updateStyle(_leading);
  }

  /**
   * Replaces any existing east widget; throws if leading or trailing are in use.
   */
  private void setEast(IComponent c, int size) {
    if ((_leading != null) || (_trailing != null)) {
      throw new IllegalStateException(
          "Cannot use EAST/WEST directions concurrently with LEADING/TRAILING");
    }
    if (_east != null) {
      remove(_east);
      _east = null;
    }
    _east = (Widget) c;
    clearSize(_east);
    addEast(_east, size);
    updateStyle(_east);
  }

  /**
   * Mirror of setLeading: trailing docks west under RTL and east otherwise, and its size is stored
   * for later placement.
   */
  private void setTrailing(IComponent c, int size) {
    if ((_east != null) || (_west != null)) {
      throw new IllegalStateException(
          "Cannot use EAST/WEST directions concurrently with LEADING/TRAILING");
    }

    if (_trailing != null) {
      remove(_trailing);
      _trailing = null;
    }
    _trailing = (Widget) c;
    _trailingSize = size;
    clearSize(_trailing);
    String textDir = WidgetUtil.getEffectiveTextDirection(this);
    if ("RTL".equalsIgnoreCase(textDir)) {
      addWest(_trailing, size);
    } else {
      addEast(_trailing, size);
    }
    updateStyle(_trailing);
  }

  /**
   * Sizes are in pixels because the panel was built with Style.Unit.PX; an existing south widget
   * is replaced.
   */
  private void setSouth(IComponent c, int size) {
    if (_south != null) {
      remove(_south);
      _south = null;
    }
    _south = (Widget) c;
    clearSize(_south);
    addSouth(_south, size);
    updateStyle(_south);
  }

  private void setNorth(IComponent c, int size) {
    if (_north != null) {
      remove(_north);
      _north = null;
    }
    _north = (Widget) c;
    clearSize(_north);
    addNorth(_north, size);
    updateStyle(_north);
  }

  /**
   * Example: a north widget styled "panel bold" gives its container the classes "panel_WRAPPER
   * bold_WRAPPER NORTH". The slot suffix comes from which field the widget matches, so the slot
   * field must be set before this is called.
   */
  private void updateStyle(Widget w) {
    // get the current class and append a _WRAPPER to it
    StringBuffer wrapperStyle = new StringBuffer();
    String style = w.getStyleName();
    if (style != null) {
      // the original style may be made up of several space-separated styles
      // parse the style and construct a wrapper style for each
      if (style.indexOf(" ") == -1) {
        wrapperStyle.append(style);
        wrapperStyle.append("_WRAPPER ");
      } else {
        String[] tokens = style.split("[ ]");
        for (String aStyle : tokens) {
          wrapperStyle.append(aStyle);
          wrapperStyle.append("_WRAPPER ");
        }
      }
    }


    // append the position to that class
    if (w == _north) {
      wrapperStyle.append("NORTH");
    } else if (w == _south) {
      wrapperStyle.append("SOUTH");
    } else if (w == _east) {
      wrapperStyle.append("EAST");
    } else if (w == _west) {
      wrapperStyle.append("WEST");
    } else if (w == _leading) {
      wrapperStyle.append("LEADING");
    } else if (w == _trailing) {
      wrapperStyle.append("TRAILING");
    } else if (w == _center) {
      wrapperStyle.append("CENTER");
    }
    // apply the wrapper classes to the widget's container element
    this.getWidgetContainerElement(w).setClassName(wrapperStyle.toString());
  }

  /**
   * Adds without an edge, which the layout panel treats as the center; no edge widget may be added
   * after it.
   */
  private void setCenter(Widget center) {
    _center = center;
    clearSize(_center);
    add(_center);
    updateStyle(_center);
  }

  /**
   * Clears the slot whose widget WidgetUtil removed, so getComponents and later placements stop
   * seeing it.
   */
  public void remove(String id) {
    IComponent component = WidgetUtil.remove(this, id);
    if (component == _north) {
      _north = null;
    } else if (component == _south) {
      _south = null;
    } else if (component == _east) {
      _east = null;
    } else if (component == _west) {
      _west = null;
    } else if (component == _leading) {
      _leading = null;
    } else if (component == _trailing) {
      _trailing = null;
    } else if (component == _center) {
      _center = null;
    }
  }

  public void setEventEnabled(EventType type, boolean enabled) {
    // ignored
  }

  public boolean isEnabled(EventType type) {
    // there are no interesting dock panel events to send now
    return false;
  }

  public String getID() {
    return this.getElement().getId();
  }

  /*
   * Clear any explicit width/height so the widget is sized by its dock slot.
   */
  private static void clearSize(Widget w) {
    w.getElement().getStyle().clearWidth();
    w.getElement().getStyle().clearHeight();
  }

  @Override
  public void setDirection(HasDirection.Direction direction) {
    HasDirection.Direction oldValue = getDirection();
    // Null is stored as DEFAULT; the value is written in lower case into the dir attribute, so RTL
    // becomes rtl.
    _direction = direction == null ? HasDirection.Direction.DEFAULT : direction;
    String dir = _direction == null ? null : _direction.toString()
        .toLowerCase();
    WidgetUtil.setAttribute(this, "dir", dir);
    // Only a real change re-places leading and trailing, moving them to the sides that match the
    // new direction.
    if(oldValue != _direction){
      if(_leading != null || _trailing != null){
        placeLeadingAndTrailing();
      }
    }
  }

  @Override
  public HasDirection.Direction getDirection() {
    return _direction == null ? HasDirection.Direction.DEFAULT : _direction;
  }
}
