package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.KeyPressedEvent;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.NumberValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Support class for handling {@link KeyPressedListener key presses} on a {@link Component}.
 */
public class KeyPressedSupport implements Serializable
{
  private Component _component;
  /**
   * Becomes null once the last listener is removed, so every method checks for null first.
   */
  private Map<KeyPressedListener, KeyCode[]> _interestedKeyCodesByListener = new HashMap<KeyPressedListener, KeyCode[]>();

  public KeyPressedSupport(Component component)
  {
    _component = component;
  }

  /**
   * Gets the list of all key codes currently enabled on the component.
   * 
   * @return the list of key codes
   */
  public Collection<KeyCode> getEnabledKeyCodes()
  {
    // Insertion order is kept and duplicates shared by several listeners collapse to one entry.
    Set<KeyCode> enabledKeyCodes = new LinkedHashSet<KeyCode>();
    if (_interestedKeyCodesByListener == null)
    {
      return enabledKeyCodes;
    }
    for (KeyCode[] keyCodes : _interestedKeyCodesByListener.values())
    {
      if (keyCodes != null)
      {
        for (KeyCode keyCode : keyCodes)
        {
          enabledKeyCodes.add(keyCode);
        }
      }
    }

    return enabledKeyCodes;
  }

  /**
   * Registers a listener with the component.
   * 
   * @param l
   *          the listener to be registered
   * @param keyCodes
   *          an array of keys the given listener is interested in or null to listen for all keys
   */
  public void registerListener(KeyPressedListener l, KeyCode... keyCodes)
  {
    if (_interestedKeyCodesByListener == null)
    {
      _interestedKeyCodesByListener = new HashMap<KeyPressedListener, KeyCode[]>();
    }
    // Registering the same listener again replaces its earlier key codes.
    _interestedKeyCodesByListener.put(l, keyCodes);
    updateEnabledKeyCodes();
  }

  /**
   * Updates the list of key codes being listened for.
   */
  private void updateEnabledKeyCodes()
  {
    // With no listeners the enabled list is cleared, meaning the component stops filtering by key.
    if (_interestedKeyCodesByListener == null)
    {
      _component.set(Property.ENABLED_KEY_CODES, null);
    }
    else
    {
      for (KeyCode[] keyCodes : _interestedKeyCodesByListener.values())
      {
        // Any listener wanting all keys makes null the enabled list, i.e. no filtering, overriding
        // every specific list.
        if (keyCodes == null || keyCodes.length == 0)
        {
          // a listener who needs them all
          _component.set(Property.ENABLED_KEY_CODES, null);
          return;
        }
      }

      List<KeyCode> interestedKeyCodes = new ArrayList<KeyCode>();
      for (KeyCode[] keyCodes : _interestedKeyCodesByListener.values())
      {
        for (KeyCode keyCode : keyCodes)
        {
          setKeyCodeEnabled(keyCode, true);
          interestedKeyCodes.add(keyCode);
        }
      }

      // Codes left from a deregistered listener are dropped here; the copy avoids changing the
      // list while iterating it.
      List<KeyCode> enabledKeyCodes = (List<KeyCode>) _component.getList(Property.ENABLED_KEY_CODES);
      if (enabledKeyCodes != null)
      {
        // just in case an old key-code is in the list
        for (KeyCode keyCode : new ArrayList<KeyCode>(enabledKeyCodes))
        {
          if (!interestedKeyCodes.contains(keyCode))
          {
            setKeyCodeEnabled(keyCode, false);
          }
        }
      }
    }
  }

  /**
   * Ensures that the given <tt>keyCode</tt> is or is not in the enabled key codes list.
   * 
   * @param keyCode
   *          the key code to change in enabled key codes
   * @param enabled
   *          <tt>true</tt> if the key code should be in the list of enabled keys
   */
  @SuppressWarnings("unchecked")
  private void setKeyCodeEnabled(KeyCode keyCode, boolean enabled)
  {
    List<KeyCode> enabledKeyCodes = (List<KeyCode>) _component.getList(Property.ENABLED_KEY_CODES);
    if (enabled)
    {
      // sanity check, make sure that the keycode being added isn't already enabled
      if (enabledKeyCodes == null || !enabledKeyCodes.contains(keyCode))
      {
        _component.addElement(Property.ENABLED_KEY_CODES, keyCode);
      }
    }
    else
    {
      _component.removeElement(Property.ENABLED_KEY_CODES, keyCode);
    }
  }

  /**
   * Removes a listener from the component; this listener will no longer receive any more events.
   * 
   * @param l
   *          the listener to be removed
   */
  public void deregisterListener(KeyPressedListener l)
  {
    if (_interestedKeyCodesByListener != null)
    {
      _interestedKeyCodesByListener.remove(l);
      if (_interestedKeyCodesByListener.isEmpty())
      {
        _interestedKeyCodesByListener = null;
      }
      updateEnabledKeyCodes();
    }
  }

  /**
   * Notifies the interested listeners of a key-pressed {@link ComponentEvent}.
   * 
   * @param event
   *          the event to fire
   */
  public void fireKeyPressed(ComponentEvent event)
  {
    // Skips decoding the event when nothing is listening for key presses.
    if (!_component.hasListeners(EventType.KEY_PRESSED))
    {
      return;
    }

    KeyCode keyCode = KeyCode.getKeyCode(((NumberValue) event.getEventData()).intValue());
    KeyPressedEvent e = new KeyPressedEvent(_component, keyCode);
    for (EventListener l : _component.getListeners(EventType.KEY_PRESSED))
    {
      // This lookup assumes the map is non-null, which holds only while a listener is registered
      // here.
      KeyCode[] interestedKeyCodes = (_interestedKeyCodesByListener.get(l));
      boolean interested = false;
      // A listener registered with no codes receives every key.
      if (interestedKeyCodes == null || interestedKeyCodes.length == 0)
      {
        interested = true;
      }
      else
      {
        for (KeyCode interestedKeyCode : interestedKeyCodes)
        {
          if (interestedKeyCode.equals(keyCode))
          {
            interested = true;
            break;
          }
        }
      }
      if (interested)
      {
        ((KeyPressedListener) l).onKeyPressed(e);
      }
    }
  }
}
