/*
 * Groups radio buttons that share one choice and relays their changes to the group's listeners.
 * The chosen value is derived, not stored: getValue returns the first selected button's value and
 * falls back to the last value given to setValue only when no button is selected. setValue selects
 * each button whose value equals the new value, so two buttons with equal values are both
 * selected. A single relay listener is attached to the buttons only once the group has listeners
 * of its own.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of RadioButtons that share a single selected value.
 */
public class RadioButtonGroup<T> implements HasValue<T>, HasValueListeners, Serializable
{
  private List<RadioButton<T>> _radioButtons = new ArrayList<>();

  private List<ValueListener> _listeners = new ArrayList<>();

  /**
   * Drawn from the component id counter, so each group gets its own radio name.
   */
  private String _name = ("" + Component.getNextId());

  private ValueListener _rbListener = new ValueListener()
  {
    @Override
    public void onValueChanged(ValueEvent e)
    {
      fireValueChanged();
    }
  };

  private T _value;

  String getName()
  {
    return _name;
  }

  /**
   * The button must already point at this group, which RadioButton's setGroup ensures. Adding the
   * same button again does not duplicate it, but it still resyncs the button's selected flag with
   * the group value.
   */
  public void addButton(RadioButton<T> rb)
  {
    if (rb.getGroup() != this)
    {
      throw new BaseRuntimeException("RadioButton is already registered with a different group!");
    }
    if (!_radioButtons.contains(rb))
    {
      // Without group listeners the relay would have nothing to notify, so it is attached later by
      // addValueListener.
      if (!_listeners.isEmpty())
      {
        rb.addValueListener(_rbListener);
      }
      _radioButtons.add(rb);
    }
    rb.setSelected(ObjectUtil.equals(rb.getValue(), getValue()));

  }

  public void removeButton(RadioButton<T> rb)
  {
    rb.removeValueListener(_rbListener);
    _radioButtons.remove(rb);
  }

  @Override
  public T getValue()
  {
    // Example: with buttons A and B where B is selected and the stored value is A, the result is
    // B's value.
    for (RadioButton<T> rb : _radioButtons)
    {
      if (rb.isSelected())
      {
        return rb.getValue();
      }
    }
    
    return _value;
  }

  @Override
  public void setValue(T value)
  {
    _value = value;
    for (RadioButton<T> rb : _radioButtons)
    {
      boolean selected = ObjectUtil.equals(rb.getValue(), value);
      rb.setSelected(selected);
    }
  }

  @Override
  public void addValueListener(ValueListener l)
  {
    if (!_listeners.contains(l))
    {
      _listeners.add(l);
      for (RadioButton<T> rb : _radioButtons)
      {
        // do not add duplicate listeners
        boolean alreadyListening = false;
        // The relay is matched by identity, so each button carries it at most once.
        for (EventListener rbListener : rb.getListeners(EventType.VALUE_CHANGED))
        {
          if (rbListener == _rbListener)
          {
            alreadyListening = true;
            break;
          }
        }
        if (!alreadyListening)
        {
          rb.addValueListener(_rbListener);
        }
      }
    }
  }

  @Override
  public void removeValueListener(ValueListener l)
  {
    // The relay listeners stay on the buttons; once the list is empty, firing reaches no one.
    _listeners.remove(l);
  }

  @Override
  public void fireValueChanged()
  {
    ValueEvent e = new ValueEvent(this);
    for (ValueListener l : _listeners)
    {
      l.onValueChanged(e);
    }
  }
}
