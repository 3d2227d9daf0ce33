/*
 * Renders a two-state button on a label that flips its boolean value on each click and shows the
 * selected state through the SELECTED style name. A click calls setValue with the negated value,
 * then reports the change through WidgetUtil.fireValueChanged only when VALUE_CHANGED has been
 * enabled through setEventEnabled. Values arriving through set or setOriginalValue become the
 * baseline, and getUpdatedProperties compares the current value with it to report at most one
 * pending change. Child components and indexed properties are not supported and throw.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ToggleButton extends com.google.gwt.user.client.ui.Label
    implements IComponent, Updatable, HasValue<Boolean>, ClickHandler
{
  /**
   * Holds the per-event-type enabled flags read by onClick and isEnabled.
   */
  private EventSupport _eventSupport = new EventSupport();
  private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

  /**
   * Last value known to the other side; set by set, setOriginalValue and getUpdatedProperties, and
   * compared with _value to detect a pending change.
   */
  private boolean _origValue;
  /**
   * Current toggle state; false until setValue or a click changes it.
   */
  private boolean _value;

  ToggleButton(ComponentValues values)
  {
    addClickHandler(this);
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    if (property == Property.VALUE)
    {
      // Records the incoming value as the baseline so that getUpdatedProperties does not report it
      // back as a change.
      _origValue = ValueUtil.getBoolean(value);
    }

    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    return null;
  }

  @Override
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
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
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }

  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Boolean getValue()
  {
    return _value;
  }

  @Override
  public void setValue(Boolean value)
  {
    setValue(value, false);
  }

  @Override
  public void setValue(Boolean value, boolean fireEvents)
  {
    _value = value;

    // The style name follows the value on every setValue call, including the one made by onClick.
    if (_value)
    {
      addStyleName("SELECTED");
    }
    else
    {
      removeStyleName("SELECTED");
    }
  }

  @Override
  public void onClick(ClickEvent event)
  {
    setValue(!_value, false);

    if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
    {
      WidgetUtil.fireValueChanged(this);
    }
  }

  @Override
  public Object getCurrentValue()
  {
    return _value;
  }

  @Override
  public void restoreValue(Object value)
  {
    // Assigns the field directly, so unlike setValue it leaves the SELECTED style name as it was.
    _value = (Boolean) value;
  }

  @Override
  public Object getOriginalValue(Property property)
  {
    if (property == Property.VALUE)
    {
      return _origValue;
    }

    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value)
  {
    if (property == Property.VALUE)
    {
      _origValue = ValueUtil.getBoolean(value);
    }
  }

  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    // Example: original false and one click makes _value true, so this returns {VALUE: true} and
    // moves the baseline to true; an immediate second call finds no difference and returns null.
    if (_value != _origValue)
    {
      Map<Property, Value> updatedProperties = new HashMap<Property, Value>();
      updatedProperties.put(Property.VALUE, ValueUtil.toValue(_value));

      _origValue = _value;

      return updatedProperties;
    }

    return null;
  }

  @Override
  public boolean fireValueChangedOnFocusLost()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLost();
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
  }
}
