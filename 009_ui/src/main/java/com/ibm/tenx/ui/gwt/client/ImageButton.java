/*
 * Renders a GWT button whose look comes from an icon: a static icon (a style string, or ICON-type
 * component values) is merged into the button's CSS class, while any other component-valued icon
 * is built by the component factory and its element placed inside the button. Constructors and
 * setters store the style and icon, then update() rebuilds the DOM from those two fields. Left
 * mouse-up, Enter, Space, a touch and click() all go through fireActionPerformed, which fires only
 * when ACTION_PERFORMED is enabled and the button is enabled. A flag set by setIgnoreClick
 * suppresses mouse-up actions until the next mouse-down clears it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

/**
 * Button backed by an image.
 */
class ImageButton extends com.google.gwt.user.client.ui.Button implements IComponent, Focusable, TouchSource, Clickable
{
  /**
   * Holds which event types are enabled and whether handlers were already added; read by
   * fireActionPerformed and setEventEnabled.
   */
  private EventSupport _eventSupport;
  /**
   * Built around this button, and registered as the touch start, move and end handler when action
   * events are enabled.
   */
  private TouchSupport _touchSupport;
  /**
   * The button's own CSS class; blank or whitespace-only names are stored as null.
   */
  private String _style;
  /**
   * update() treats a StringValue or ICON-type ComponentValues as a style to merge, and other
   * ComponentValues as a widget to build.
   */
  private Value _iconValue;
  /**
   * Set on focus and cleared on blur in onBrowserEvent; hasFocus returns this flag rather than
   * asking the DOM.
   */
  private boolean _hasFocus;
  /**
   * While true a left mouse-up fires nothing; only a mouse-down or setIgnoreClick changes it.
   */
  private boolean _ignoreOnClick;

  /**
   * STYLE and ICON are stored with update deferred so the DOM is rebuilt once, and the sunk events
   * are exactly those onBrowserEvent handles.
   */
  ImageButton(ComponentValues values)
  {
    _eventSupport = new EventSupport();
    _touchSupport = new TouchSupport(this);
    
    setStyle(values.getString(Property.STYLE), false);
    setIcon(values.getValue(Property.ICON), false);
    update();
    sinkEvents(Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONKEYDOWN | Event.ONCLICK | Event.ONFOCUS | Event.ONBLUR);
  }

  /**
   * The icon style string is wrapped in a StringValue, so it is merged into the class attribute.
   */
  ImageButton(String buttonStyle, String iconStyle)
  {
    _eventSupport = new EventSupport();
    _touchSupport = new TouchSupport(this);
    
    setStyle(buttonStyle, false);
    setIcon(iconStyle, false);
    update();
    sinkEvents(Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONKEYDOWN | Event.ONCLICK | Event.ONFOCUS | Event.ONBLUR);
  }

  /**
   * The GWT Button base applies this default name itself; returning early keeps it from replacing
   * the stored style, while any other name is stored and triggers a rebuild.
   */
  @Override
  public void setStyleName(String style)
  {
    if (style.equals("gwt-Button"))
    {
      return;
    }
    setStyle(style, true);
  }

  /**
   * Blank names become null, so update() only has to test for null before appending the button
   * style.
   */
  private void setStyle(String style, boolean update)
  {
    _style = style;
    if (_style != null && _style.trim().length() == 0)
    {
      _style = null;
    }

    if (update)
    {
      update();
    }
  }

  private void setIcon(Object icon)
  {
    setIcon(icon, true);
  }

  /**
   * A non-Value argument must be a String or null, since it is cast before being wrapped in a
   * StringValue.
   */
  private void setIcon(Object icon, boolean update)
  {
    if (icon instanceof Value)
    {
      _iconValue = (Value)icon;
    }
    else
    {
      _iconValue = new StringValue((String)icon);
    }

    if (update)
    {
      update();
    }
  }

  /**
   * Left empty so text set on the button is dropped and only the style and icon show.
   */
  @Override
  public void setText(String text)
  {
  }

  /**
   * For example, a style of "btn" and a StringValue icon of "save" give the class "btn save"; with
   * a null style the class is just "save".
   */
  private void update()
  {
    // update the style name
    if (_iconValue != null && (_iconValue instanceof StringValue || 
        (_iconValue instanceof ComponentValues && ((ComponentValues)_iconValue).getType() == ComponentType.ICON)))
    {
      // the Icon is static
      while (getElement().hasChildNodes())
      {
        // Children are cleared so an icon element left by an earlier dynamic update does not stay
        // inside the button.
        getElement().removeChild(getElement().getFirstChild());
      }
      StringBuffer style = new StringBuffer();
      if (_style != null)
      {
        style.append(_style);
      }
      String iconStyle = null;
      if (_iconValue instanceof StringValue)
      {
        iconStyle = ((StringValue)_iconValue).get();   
      }
      else
      {
        iconStyle = ((ComponentValues)_iconValue).getString(Property.STYLE);   
      }
      
      // The separator is added only after a button style, so an icon style alone has no leading
      // space.
      if (style.length() > 0)
      {
        style.append(" ");
      }
      style.append(iconStyle);
      if (style.length() == 0)
      {
        // Reached when both the button style and the icon style are empty.
        getElement().removeAttribute("class");
      }
      else
      {
        // Calls the base method because this class's override would go back through setStyle and
        // update, recursing.
        super.setStyleName(style.toString());
      }
    }
    else
    {
      // dynamically change out the dom elements underneath the button
      Element parent = getElement();
      while (parent.hasChildNodes())
      {
        parent.removeChild(parent.getFirstChild());
      }
      
      if (_style != null && _style.trim().length() > 0)
      {
        super.setStyleName(_style.trim());
      }
      else
      {
        parent.removeAttribute("class");
      }

      // A null icon or a Value that is not ComponentValues leaves the button with no children.
      if (_iconValue instanceof ComponentValues)
      {
        // The factory returns a DynamicIcon, or an Icon for a GLYPHICON; both are widgets.
        com.google.gwt.user.client.ui.UIObject icon = 
          (com.google.gwt.user.client.ui.UIObject)ComponentFactory.getInstance().createIComponent((ComponentValues)_iconValue);
        // Only the icon's DOM element is appended; the icon widget itself is not added as a child
        // widget.
        parent.appendChild(icon.getElement());
      }
    }
  }

  /**
   * ICON rebuilds only when WidgetUtil.equals reports a change, VALUE is written straight to the
   * DOM attribute, and every other property is delegated to WidgetUtil.
   */
  public void set(Property property, Value value)
  {
    if (property == Property.ICON)
    {
      if (!WidgetUtil.equals(_iconValue, value))
      {
        setIcon(value);
      }
    }
    else if (property == Property.VALUE)
    {
       getElement().setAttribute("value", ValueUtil.getString(value));
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }

  /**
   * The button has no child components and returns null rather than an empty list, so callers must
   * handle null.
   */
  public List<IComponent> getComponents()
  {
    return null;
  }

  public List<IComponent> getComponents(boolean recursive)
  {
    return null;
  }

  /**
   * The single gate shared by mouse, keyboard, touch and click(), so disabling the button or the
   * event stops every source.
   */
  private void fireActionPerformed()
  {
    if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED) && isEnabled())
    {
      WidgetUtil.fireActionPerformed(this);
    }
  }

  /**
   * The button takes no children or list-property edits, so this and the other structural methods
   * throw.
   */
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }

  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }

  public String getID()
  {
    return getElement().getId();
  }

  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    if (eventType == EventType.ACTION_PERFORMED && enabled)
    {
      if (!_eventSupport.handlersAdded(eventType))
      {
        addTouchStartHandler(_touchSupport);
        addTouchMoveHandler(_touchSupport);
        addTouchEndHandler(_touchSupport);
      }        
    }
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public void onBrowserEvent(Event e)
  {
    // The action fires on mouse-up, not on ONCLICK, so a click event only reaches the base
    // handler.
    switch (e.getTypeInt())
    {
    case Event.ONMOUSEDOWN:
      _ignoreOnClick = false;
      break;

    case Event.ONMOUSEUP:
      // For example, a right-button release, or a release after setIgnoreClick(true) with no new
      // mouse-down, fires nothing.
      if (!_ignoreOnClick && e.getButton() == Event.BUTTON_LEFT)
      {
        fireActionPerformed();
      }
      break;

    case Event.ONKEYDOWN:
      switch (e.getKeyCode())
      {
      case KeyCodes.KEY_ENTER:
        fireActionPerformed();
        super.onBrowserEvent(e);
        // Enter and Space return after calling the base handler so it is not called a second time
        // below.
        return;

      case 32: // space
        // The space keydown is kept from the browser's default handling and from ancestor handlers
        // before the action fires.
        e.preventDefault();
        e.stopPropagation();
        fireActionPerformed();
        super.onBrowserEvent(e);
        return;
      }
      break;

    case Event.ONFOCUS:
      _hasFocus = true;
      WidgetUtil.onFocus(this);
      break;

    case Event.ONBLUR:
      _hasFocus = false;
      WidgetUtil.onBlur(this);
      break;
    }
    super.onBrowserEvent(e);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }

  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public boolean hasFocus()
  {
    return _hasFocus;
  }

  @Override
  public void setFocus()
  {
    setFocus(true);
  }

  @Override
  public void removeFocus()
  {
    setFocus(false);
  }

  @Override
  public boolean canReceiveFocusRightNow()
  {
    return WidgetUtil.canReceiveFocusRightNow(this);
  }

  @Override
  public void setFocusEnabled(boolean enabled)
  {
    setTabIndex(enabled ? 0 : -2);
  }

  @Override
  public Element getFocusableElement()
  {
    return getElement();
  }

  @Override
  public void setIgnoreClick(boolean ignoreClick)
  {
    _ignoreOnClick = ignoreClick;
  }

  /**
   * Touch and programmatic clicks use the same enabled checks as mouse and keyboard.
   */
  @Override
  public void onTouched()
  {
    fireActionPerformed();
  }

  @Override
  public void click()
  {
    fireActionPerformed();
  }
}
