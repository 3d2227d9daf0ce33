/*
 * Wraps the GWT single-line text box as a leaf component. set and put map properties and MISC keys
 * to element attributes, widget setters or ValueChangedSupport, and WidgetUtil handles the rest.
 * Listeners are attached only when needed: setEventEnabled adds a key-press handler for
 * ACTION_PERFORMED, where Enter fires the action. For VALUE_CHANGED it adds a native input
 * listener or a key-up handler, and both lead to onInput. Blur may also fire value-changed,
 * depending on ValueChangedSupport's focus-lost flags. Focusing selects all the text, and focus
 * notifications go through getFocusable.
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
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;
import java.util.Map;

/**
 * A <code>TextBox</code>.
 */
class TextBox extends com.google.gwt.user.client.ui.TextBox implements IComponent, Updatable,
   KeyPressHandler, KeyUpHandler, FocusHandler, BlurHandler, Focusable, HasPlaceholder,
   MouseDownHandler, HasDragText
{
   /**
    * Whether this component has focus.
    */
   private boolean _hasFocus;

   /**
    * setEventEnabled asks it through handlersAdded before attaching a listener, and every handler
    * checks isEnabled before acting.
    */
   private EventSupport _eventSupport = new EventSupport();

   private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

   /**
    * Set from ALTERNATIVE_TEXT and returned by getDragText.
    */
   private String _dragText;

   /**
    * Blur, focus and mouse-down handlers are always attached, while key handlers wait for
    * setEventEnabled; WidgetUtil.setRole is given "textbox" together with the constructor values.
    */
   TextBox(ComponentValues values)
   {
      addBlurHandler(this);
      addFocusHandler(this);
      addMouseDownHandler(this);
      WidgetUtil.setRole(this, values, "textbox");
   }

   @Override
   public String getID()
   {
      return getElement().getId();
   }

   @Override
   public void set(Property property, Value value)
   {
      if (property == Property.ALTERNATIVE_TEXT)
      {
         _dragText = ValueUtil.getString(value);
      }
      else if (property == Property.INPUT_TYPE)
      {
         // A null type removes the attribute, leaving the element with its default input type.
         setInputType(ValueUtil.getString(value));
      }
      else if (property == Property.LENGTH)
      {
         // Uses the inherited GWT setMaxLength; unlike TextArea, nothing truncates on key-up. A
         // result of -1 from ValueUtil.getInt means the limit is left unchanged.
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
      else
      {
         // Records the incoming VALUE as the original before WidgetUtil applies it.
         if (property == Property.VALUE)
         {
            _valueChangedSupport.setOriginal(ValueUtil.getString(value));
         }

         WidgetUtil.set(this, property, value);
      }
   }

   /**
    * null removes autocapitalize, true writes "on" and false writes "off"; setAutocorrect follows
    * the same rule.
    */
   private void setAutocapitalize(Boolean autocapitalize)
   {
      if (autocapitalize == null)
      {
         getElement().removeAttribute("autocapitalize");
      }
      else
      {
         String value = "off";
         if (autocapitalize)
         {
            value = "on";
         }
         getElement().setAttribute("autocapitalize", value);
      }
   }

   private void setAutocorrect(Boolean autocorrect)
   {
      if (autocorrect == null)
      {
         getElement().removeAttribute("autocorrect");
      }
      else
      {
         String value = "off";
         if (autocorrect)
         {
            value = "on";
         }
         getElement().setAttribute("autocorrect", value);
      }
   }

   /**
    * Takes a primitive, so unlike the two setters above it always writes "on" or "off" and never
    * removes the attribute.
    */
   private void setAutocomplete(boolean autocomplete)
   {
      if (autocomplete)
      {
         WidgetUtil.setAttribute(this, "autocomplete", "on");
      }
      else
      {
         WidgetUtil.setAttribute(this, "autocomplete", "off");
      }
   }

   private void setInputType(String inputType)
   {
      if (inputType == null)
      {
         getElement().removeAttribute("type");
      }
      else
      {
         getElement().setAttribute("type", inputType);
      }
   }

   @Override
   public List<IComponent> getComponents()
   {
      // Always non-recursive; both overloads return null because the box has no children.
      return getComponents(false);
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
      return _valueChangedSupport.getUpdatedProperties(getValue());
   }

   @Override
   public Object getCurrentValue()
   {
      return getValue();
   }

   /**
    * Routed through set, so the restored value also becomes the original value.
    */
   @Override
   public void restoreValue(Object value)
   {
      set(Property.VALUE, ValueUtil.toValue(value));
   }

   @Override
   public void onKeyPress(KeyPressEvent e)
   {
      // Still checked here because setEventEnabled never removes this handler once added;
      // disabling only changes what _eventSupport reports.
      if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED)
         && e.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER)
      {
         WidgetUtil.fireActionPerformed(this);
      }
   }

   @Override
   public void onKeyUp(KeyUpEvent e)
   {
      // Attached only when the browser lacks the input event, so typing ends up in onInput either
      // way.
      onInput();
   }

   /**
    * The one path both the native input listener and key-up use to reach the value-changed check.
    */
   private void onInput()
   {
      if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
      {
         _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
      }
   }

   @Override
   public void onBlur(BlurEvent e)
   {
      _hasFocus = false;
      // Fires only when the focus-lost flag is false, and then, if the if-null flag is set, only
      // for non-null text. For example, flags false/false fire, while false/true with null text
      // skips.
      if (_eventSupport.isEnabled(EventType.VALUE_CHANGED) && !fireValueChangedOnFocusLost())
      {
         if (!fireValueChangedOnFocusLostIfNull() || getValue() != null)
         {
            _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
         }
      }

      // Sent through getFocusable so a subclass override gets the blur notification.
      WidgetUtil.onBlur(getFocusable());
   }

   /**
    * Hook returning this box; onFocus, onBlur and canReceiveFocusRightNow all use it, so
    * overriding it redirects all three.
    */
   protected Focusable getFocusable()
   {
      return this;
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
      // Listeners are attached only when an event is enabled; disabling just updates
      // _eventSupport, and the handlers then do nothing.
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
                  // The DOM input event fires for every change to the value, including pastes and
                  // cuts, not only key releases.
                  if (WidgetUtil.supportsInputEvent())
                  {
                     addInputListener(this, getElement());
                  }
                  else
                  {
                     addKeyUpHandler(this);
                  }
               }
               break;
         }
      }
      
      // Runs after the switch, so the handlersAdded checks above see the state from before this
      // call.
      _eventSupport.setEventEnabled(eventType, enabled);
   }

   /**
    * Adds an 'input' event listener to the element that calls onInput on the text box.
    */
   private static native void addInputListener(TextBox textBox, Element element) /*-{
		element
				.addEventListener(
						"input",
						function() {
							textBox.@com.ibm.tenx.ui.gwt.client.TextBox::onInput()();
						}, false);
   }-*/;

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
         // Every MISC entry is stored in ValueChangedSupport; the three keys below also set
         // element attributes.
         _valueChangedSupport.putMisc(key, value);

         if (key.equals("autoCapitalize"))
         {
            setAutocapitalize(ValueUtil.getBoolean(value));
         }
         else if (key.equals("autoComplete"))
         {
            setAutocomplete(ValueUtil.getBoolean(value));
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
   public void onFocus(FocusEvent event)
   {
      _hasFocus = true;
      // Selecting everything on focus lets the user replace the whole text with one keystroke.
      selectAll();
      WidgetUtil.onFocus(getFocusable());
   }

   @Override
   public boolean canReceiveFocusRightNow()
   {
      return WidgetUtil.canReceiveFocusRightNow(getFocusable());
   }

   @Override
   public void setFocusEnabled(boolean enabled)
   {
      // 0 puts the box in the tab order, and -2 keeps it out of sequential tab navigation.
      setTabIndex(enabled ? 0 : -2);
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
      // Focusing the widget selects its text (see onFocus)
      if (!hasFocus())
      {
         setFocus();
      }
   }

   @Override
   public String getDragText()
   {
      return _dragText;
   }
}
