/*
 * A password input component driven by property and event settings, which reports typed value
 * changes and Enter-key actions back. Properties arrive through set and put. Value-related ones go
 * to ValueChangedSupport, which keeps the original value and decides when a change counts as an
 * update or should be fired. Key press and key up handlers are attached only when ACTION_PERFORMED
 * or VALUE_CHANGED is enabled, and each handler checks again that its event is enabled before
 * firing. Focus state is tracked from focus and blur events, and a mouse down gives the box focus
 * if it lacks it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.DOM;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;
import java.util.Map;

/**
 * Just like a text box, except it shows a row of bullets instead of the
 * characters that the user types.
 */
class PasswordTextBox extends com.google.gwt.user.client.ui.PasswordTextBox implements IComponent, Updatable,
         KeyPressHandler, KeyUpHandler, FocusHandler, BlurHandler, Focusable, HasPlaceholder, MouseDownHandler
{
   /**
    * Mirrors the focus and blur events and does not query the DOM.
    */
   private boolean _hasFocus;

   private EventSupport _eventSupport = new EventSupport();

   /**
    * Holds the original value, the trim-spaces flag and the value-changed settings;
    * getUpdatedProperties, onKeyUp and the focus-lost queries all consult it.
    */
   private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

   /**
    * No key handlers are added here; setEventEnabled attaches them when their events are first
    * enabled.
    */
   PasswordTextBox(ComponentValues values)
   {
      addBlurHandler(this);
      addFocusHandler(this);
      addMouseDownHandler(this);
   }

   @Override
   public String getID()
   {
      return getElement().getId();
   }

   @Override
   public void set(Property property, Value value)
   {
      if (property == Property.LENGTH)
      {
         // A value that ValueUtil turns into -1 leaves the current maximum length unchanged; a
         // value of 8 limits input to 8 characters.
         int length = ValueUtil.getInt(value, -1);
         if (length != -1)
         {
            setMaxLength(length);
         }
      }
      else if (property == Property.READ_ONLY)
      {
         setReadOnly(ValueUtil.getBoolean(value));
      }
      else if (property == Property.TRIM_SPACES)
      {
         _valueChangedSupport.setTrimSpaces(ValueUtil.getBoolean(value));
      }
      else if (property == Property.VALUE_CHANGED_DELAY)
      {
         _valueChangedSupport.set(property, value);
      }
      else if (property == Property.VALUE_CHANGED_MODE)
      {
         _valueChangedSupport.set(property, value);
      }
      else if (property == Property.VALUE)
      {
         // The original is recorded before the box shows the new value, so ValueChangedSupport
         // compares later typing against it.
         _valueChangedSupport.setOriginal(ValueUtil.getString(value));
         WidgetUtil.set(this, property, value);
      }
      else
      {
         WidgetUtil.set(this, property, value);
      }
   }

   /**
    * Null removes the attribute, true writes "on" and false writes "off"; setAutocorrect follows
    * the same rule.
    */
   private void setAutocapitalize(Boolean autocapitalize)
   {
      if (autocapitalize == null)
      {
         DOM.removeElementAttribute(getElement(), "autocapitalize");
      }
      else
      {
         String value = "off";
         if (autocapitalize)
         {
            value = "on";
         }
         DOM.setElementAttribute(getElement(), "autocapitalize", value);
      }
   }

   private void setAutocorrect(Boolean autocorrect)
   {
      if (autocorrect == null)
      {
         DOM.removeElementAttribute(getElement(), "autocorrect");
      }
      else
      {
         String value = "off";
         if (autocorrect)
         {
            value = "on";
         }
         DOM.setElementAttribute(getElement(), "autocorrect", value);
      }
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
   public Object getOriginalValue(Property property)
   {
      if (property == Property.VALUE)
      {
         return _valueChangedSupport.getOriginal();
      }
      return null;
   }

   @Override
   public void setOriginalValue(Property property, Value value)
   {
      if (property == Property.VALUE)
      {
         _valueChangedSupport.setOriginal(ValueUtil.getString(value));
      }
   }

   @Override
   public Map<Property, Value> getUpdatedProperties()
   {
      // Passes the current value to ValueChangedSupport, which builds the map from it and the
      // stored original.
      return _valueChangedSupport.getUpdatedProperties(getValue());
   }

   @Override
   public Object getCurrentValue()
   {
      return getValue();
   }

   /**
    * Restoring goes through set with VALUE, so the restored value also becomes the new original.
    */
   @Override
   public void restoreValue(Object value)
   {
      set(Property.VALUE, ValueUtil.toValue(value));
   }

   @Override
   public void onKeyPress(KeyPressEvent e)
   {
      // Only the Enter key fires an action; other keys are ignored.
      if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED))
      {
         if (e.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER)
         {
            WidgetUtil.fireActionPerformed(this);
         }
      }
   }

   @Override
   public void onKeyUp(KeyUpEvent e)
   {
      if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
      {
         // Each key release hands over the current value, and ValueChangedSupport decides whether
         // to fire.
         _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
      }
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
   public void setEventEnabled(EventType eventType, boolean enabled)
   {
      // On enabling, the matching handler is attached if _eventSupport reports none added yet, and
      // this check runs before setEventEnabled records the new state. Disabling removes no
      // handler, which is why the handlers check isEnabled themselves. Other event types are only
      // recorded.
      if (enabled)
      {
         switch (eventType)
         {
            case ACTION_PERFORMED:
               if (!_eventSupport.handlersAdded(eventType))
               {
                  addKeyPressHandler(this);
               }
               break;
            case VALUE_CHANGED:
               if (!_eventSupport.handlersAdded(eventType))
               {
                  addKeyUpHandler(this);
               }
               break;
         }
      }
      _eventSupport.setEventEnabled(eventType, enabled);
   }

   @Override
   public boolean isEnabled(EventType eventType)
   {
      return _eventSupport.isEnabled(eventType);
   }

   @Override
   public void put(Property property, String key, Value value)
   {
      if (property == Property.MISC)
      {
         // Every MISC entry goes to ValueChangedSupport. The autoCapitalize and autoCorrect keys
         // also set the matching DOM attributes.
         _valueChangedSupport.putMisc(key, value);
         if (key.equals("autoCapitalize"))
         {
            setAutocapitalize(ValueUtil.getBoolean(value));
         }
         else if (key.equals("autoCorrect"))
         {
            setAutocorrect(ValueUtil.getBoolean(value));
         }
      }
      else
      {
         WidgetUtil.put(this, property, key, value);
      }
   }

   @Override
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
   public void onBlur(BlurEvent event)
   {
      _hasFocus = false;
      WidgetUtil.onBlur(this);
   }

   @Override
   public void onFocus(FocusEvent event)
   {
      _hasFocus = true;
      WidgetUtil.onFocus(this);
   }

   @Override
   public boolean canReceiveFocusRightNow()
   {
      return WidgetUtil.canReceiveFocusRightNow(this);
   }

   @Override
   public void setFocusEnabled(boolean enabled)
   {
      setTabIndex(enabled ? 0 : -2); // -2 means no focus so "tab" will skip this component
   }

   @Override
   public Element getFocusableElement()
   {
      return getElement();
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

   @Override
   public void onMouseDown(MouseDownEvent event)
   {
      // ensures this component gets focus when the user clicks on it
      if (!hasFocus())
      {
         setFocus();
      }
   }
}
