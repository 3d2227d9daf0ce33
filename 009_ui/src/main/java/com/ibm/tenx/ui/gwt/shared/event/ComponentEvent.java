package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

/**
 * Serializable event describing a user action on a component, with optional position, size,
 * modifier keys and focus target.
 */
public final class ComponentEvent implements Serializable
{
  // not serialized; only the component id is transferred
  private transient IComponent _component;

  private String _componentId;
  private EventType _type;
  private Value _eventData;
  private int _left;
  private int _top;
  private int _width;
  private int _height;
  private boolean _shift;
  private boolean _ctrl;
  private String _focusId;

  // browser only: the promise (a JavaScript object) a page script waits on for the result of an
  // invoked method; typed Object so that the server never needs the GWT classes to load this class
  private transient Object _promise;

  private ComponentEvent()
  {
  }

  /**
   * Create a component event for a component
   * 
   * @param component
   *          The component that originated the event
   * @param event
   *          The event that was fired
   */
  public ComponentEvent(IComponent component, EventType event)
  {
    // Position, size, modifier and focus fields keep their defaults of zero, false and null.
    this(component, event, null);
  }

  /**
   * Create a component event for a component
   * 
   * @param component
   *          The component that originated the event
   * @param type
   *          The event that was fired
   * @param eventData
   *          The data of the event
   */
  public ComponentEvent(IComponent component, EventType type, Value eventData)
  {
    _component = component;
    // Throws NullPointerException when component is null, since the id is read immediately.
    _componentId = component.getID();
    _type = type;
    _eventData = eventData;
  }

  /**
   * Create a component event
   * 
   * @param componentId
   *          The id of the component that originated the event
   * @param type
   *          The event that was fired
   */
  public ComponentEvent(String componentId, EventType type, Value eventData, int left, int top,
      int width, int height, String focusId)
  {
    _componentId = componentId;
    _type = type;
    _eventData = eventData;
    _left = left;
    _top = top;
    _width = width;
    _height = height;
    _focusId = focusId;
  }

  public IComponent getComponent()
  {
    return _component;
  }

  /**
   * Keeps the id in step with the component; a null component throws before either field changes.
   */
  public void setComponent(IComponent component)
  {
    _component = component;
    _componentId = component.getID();
  }

  public String getComponentId()
  {
    return _componentId;
  }

  @SuppressWarnings("unchecked")
  public <T> T getPromise()
  {
    return (T)_promise;
  }

  public void setPromise(Object promise)
  {
    _promise = promise;
  }

  public String getFocusId()
  {
    return _focusId;
  }

  public void setFocusId(String focusId)
  {
    _focusId = focusId;
  }

  public EventType getType()
  {
    return _type;
  }

  public Value getEventData()
  {
    return _eventData;
  }

  public void setLeft(int left)
  {
    _left = left;
  }

  public int getLeft()
  {
    return _left;
  }

  public void setTop(int top)
  {
    _top = top;
  }

  public int getTop()
  {
    return _top;
  }

  public void setWidth(int width)
  {
    _width = width;
  }

  public int getWidth()
  {
    return _width;
  }

  public void setHeight(int height)
  {
    _height = height;
  }

  public int getHeight()
  {
    return _height;
  }

  public void setShiftKeyHeldDown(boolean shift)
  {
    _shift = shift;
  }

  public boolean isShiftKeyHeldDown()
  {
    return _shift;
  }

  public void setControlKeyHeldDown(boolean ctrl)
  {
    _ctrl = ctrl;
  }

  public boolean isControlKeyHeldDown()
  {
    return _ctrl;
  }

  public String toString()
  {
    return "ComponentEvent(" + getComponentId() + ", " + getType() + ", " + getEventData() + ")";
  }
}
