/*
 * Wraps a GWT scroll panel as a server-driven component that takes scroll positions from the
 * server and reports scroll changes back. It caches the last known scroll height, left, top and
 * width. set writes requested positions into this cache, and getUpdatedProperties compares the
 * cache with the live element, returning only the values that differ. Touch scrolling is turned on
 * where the browser supports it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.touch.client.TouchScroller;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScrollPanel extends com.google.gwt.user.client.ui.ScrollPanel implements IComponent, Updatable
{

  /**
   * These last reported values are refreshed whenever getUpdatedProperties finds a difference, so
   * each change is reported once.
   */
  private int _scrollHeight;
  private int _scrollLeft;
  private int _scrollTop;
  private int _scrollWidth;

  /**
   * The component values are not used; this constructor builds the same empty panel as the private
   * one.
   */
  ScrollPanel(ComponentValues values)
  {
    this();
  }

  ScrollPanel(Widget widget)
  {
    this();
    setWidget(widget);
  }

  /**
   * Both package constructors run this, so touch scrolling and scroll-event sinking are always set
   * up.
   */
  private ScrollPanel()
  {
    TouchScroller.createIfSupported(this);
    sinkEvents(Event.ONSCROLL);
  }

  @Override
  public void set(Property property, Value value)
  {
    if (property == Property.SCROLL_LEFT)
    {
      // The requested value is cached before clamping. For example, a request of 500 with a
      // maximum of 300 caches 500 and scrolls to 300; the next getUpdatedProperties sees 300,
      // which differs from 500, and reports SCROLL_LEFT as 300.
      _scrollLeft = ValueUtil.getInt(value);
      int clientScrollLeft = _scrollLeft;
      if (clientScrollLeft > getMaximumHorizontalScrollPosition())
      {
        clientScrollLeft = getMaximumHorizontalScrollPosition();
      }
      setHorizontalScrollPosition(clientScrollLeft);
    }
    else if (property == Property.SCROLL_TOP)
    {
      _scrollTop = ValueUtil.getInt(value);
      int clientScrollTop = _scrollTop;
      // Same clamping as SCROLL_LEFT: only values above the maximum are reduced, and the unclamped
      // request stays cached.
      if (_scrollTop > getMaximumVerticalScrollPosition())
      {
        clientScrollTop = getMaximumVerticalScrollPosition();
      }
      setVerticalScrollPosition(clientScrollTop);
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }

  @Override
  public List<IComponent> getComponents()
  {
    return WidgetUtil.getComponents(this);
  }

  @Override
  public List<IComponent> getComponents(boolean recurse)
  {
    return WidgetUtil.getComponents(this, recurse);
  }

  @Override
  public void add(IComponent component, int index)
  {
    // Only appending with index -1 is accepted; the component must be a Widget, and it becomes the
    // panel's single child.
    if (index == -1)
    {
      Widget w = (Widget)component;
      add(w);
    }
    else
    {
      throw new UnsupportedOperationException();
    }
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
   * Events are ignored: enabling does nothing, and isEnabled returns false for every type.
   */
  @Override
  public void setEventEnabled(EventType eventType, boolean enable)
  {
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return false;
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

  @Override
  public Object getCurrentValue()
  {
    return null;
  }

  @Override
  public void restoreValue(Object value)
  {

  }

  @Override
  public Object getOriginalValue(Property property)
  {
    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value)
  {
  }

  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();

    // Nothing is compared until a scrollable element exists.
    if (getScrollableElement() != null)
    {

      if (_scrollHeight != getScrollableElement().getScrollHeight())
      {
        _scrollHeight = getScrollableElement().getScrollHeight();
        updatedProperties.put(Property.SCROLL_HEIGHT, new IntegerValue(_scrollHeight));
      }

      if (_scrollLeft != getHorizontalScrollPosition())
      {
        _scrollLeft = getHorizontalScrollPosition();
        updatedProperties.put(Property.SCROLL_LEFT, new IntegerValue(_scrollLeft));
      }

      if (_scrollTop != getVerticalScrollPosition())
      {
        _scrollTop = getVerticalScrollPosition();
        updatedProperties.put(Property.SCROLL_TOP, new IntegerValue(_scrollTop));
      }

      if (_scrollWidth != getScrollableElement().getScrollWidth())
      {
        _scrollWidth = getScrollableElement().getScrollWidth();
        updatedProperties.put(Property.SCROLL_WIDTH, new IntegerValue(_scrollWidth));
      }
    }

    // Returns null instead of an empty map when nothing has changed since the last call.
    if (updatedProperties.size() > 0)
    {
      return updatedProperties;
    }
    return null;
  }

  @Override
  public boolean fireValueChangedOnFocusLost()
  {
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull()
  {
    return false;
  }

}
