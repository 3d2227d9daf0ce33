/*
 * Wraps the GWT multi-line text area as a leaf component driven by property updates. set and put
 * send each Property either to an element attribute, a widget setter or the shared
 * ValueChangedSupport, and pass anything else on to WidgetUtil. Every VALUE update is also
 * recorded as the original value, and getUpdatedProperties hands the current text to
 * ValueChangedSupport alongside it. Key-up first cuts the text to the stored max length and only
 * then considers firing value-changed. The focus and blur handlers keep _hasFocus current for
 * hasFocus, and all child and list operations are unsupported.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;
import java.util.Map;

/**
 * A <code>TextArea</code>.
 */
class TextArea extends com.google.gwt.user.client.ui.TextArea implements
   IComponent, Updatable, FocusHandler, BlurHandler, Focusable, KeyUpHandler,
   HasPlaceholder, HasDragText
{
   /**
    * Whether this component has focus.
    */
   private boolean _hasFocus;

   /**
    * Records which event types are enabled; onKeyUp asks it whether VALUE_CHANGED is on before
    * firing.
    */
   private EventSupport _eventSupport = new EventSupport();

   /**
    * Holds the original value, the trim-spaces flag, the delay and mode settings and the MISC
    * entries used when deciding on value-changed.
    */
   private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

   /**
    * Stays 0 until a LENGTH update arrives; onKeyUp truncates only while this is positive.
    */
   private int _maxLength;

   /**
    * Taken from ALTERNATIVE_TEXT and returned as is by getDragText.
    */
   private String _dragText;

   TextArea(ComponentValues values)
   {
      addFocusHandler(this);
      addBlurHandler(this);
      addKeyUpHandler(this);
      // Scroll events must be sunk on the element, or onBrowserEvent never sees them.
      sinkEvents(Event.ONSCROLL);
   }

   @Override
   public void onBrowserEvent(Event e)
   {
      switch (DOM.eventGetType(e))
      {
         case Event.ONSCROLL:
            // Reports to WidgetUtil that scrolling happened; the event still goes on to super
            // below.
            WidgetUtil.setWidgetScrolling(true);
            break;
      }
      // Always delegated, so the focus, blur and key-up handlers added in the constructor keep
      // firing.
      super.onBrowserEvent(e);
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
      else if (property == Property.LENGTH)
      {
         // -1 is the fallback given to ValueUtil.getInt, and a result of -1 leaves the current
         // limit alone. For example, LENGTH 200 sets maxlength="200".
         int length = ValueUtil.getInt(value, -1);
         if (length != -1)
         {
            setMaxLength(length);
         }
      }
      else if (property == Property.PLACEHOLDER)
      {
         // Final so the Timer below can capture it; the value read now is the one written 40 ms
         // later.
         final String placeholder = ValueUtil.getString(value);
         
         // The placeholder attribute is set after a short delay
         new Timer()
         {
            @Override
            public void run()
            {
               getElement().setAttribute("placeholder", placeholder);
            }
         }.schedule(40);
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
      else if (property == Property.VISIBLE_LINES)
      {
         // Same -1 convention as LENGTH: only a real number changes the row count.
         int visibleLines = ValueUtil.getInt(value, -1);
         if (visibleLines != -1)
         {
            setVisibleLines(visibleLines);
         }
      }
      else
      {
         // A new VALUE from outside becomes the baseline before WidgetUtil applies it, so
         // ValueChangedSupport is never left holding an older original.
         if (property == Property.VALUE)
         {
            _valueChangedSupport.setOriginal(ValueUtil.getString(value));
         }

         WidgetUtil.set(this, property, value);
      }
   }

   /**
    * Keeps the limit for onKeyUp and mirrors it on the element. A negative limit removes
    * maxlength, while 0 writes maxlength="0" but turns off key-up truncation.
    */
   private void setMaxLength(int maxLength)
   {
      _maxLength = maxLength;
      
      Element e = getElement();
      if (maxLength >= 0)
      {
         e.setAttribute("maxlength", "" + maxLength);
      }
      else
      {
         e.removeAttribute("maxlength");
      }
   }

   /**
    * Three-way setting: null removes the attribute, true writes "on" and false writes "off";
    * setAutocorrect below follows the same rule.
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

   /**
    * A leaf returns null rather than an empty list, so callers must check for null.
    */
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

   /**
    * Only VALUE has an original value; any other property yields null.
    */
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
      // Passes the live text so ValueChangedSupport can work out which properties changed.
      return _valueChangedSupport.getUpdatedProperties(getValue());
   }

   @Override
   public Object getCurrentValue()
   {
      return getValue();
   }

   /**
    * Goes through set, so a restored value also becomes the new original value.
    */
   @Override
   public void restoreValue(Object value)
   {
      set(Property.VALUE, ValueUtil.toValue(value));
   }

   @Override
   public void onBlur(BlurEvent e)
   {
      // Cleared before WidgetUtil is notified, so hasFocus already reads false during that call.
      _hasFocus = false;
      WidgetUtil.onBlur(this);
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
      if (eventType == EventType.VALUE_CHANGED && enabled)
      {
         if (!_eventSupport.handlersAdded(EventType.VALUE_CHANGED))
         {
         }
      }

      // The key-up handler is already attached in the constructor, so enabling only has to be
      // recorded here.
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
         // Every MISC entry goes to ValueChangedSupport first; the two keys below also change
         // element attributes.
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
      // 0 puts the area in the tab order, and the negative -2 keeps it out of sequential tab
      // navigation.
      setTabIndex(enabled ? 0 : -2);
   }

   @Override
   public com.google.gwt.dom.client.Element getFocusableElement()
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
   public void onKeyUp(KeyUpEvent event)
   {
      if (_maxLength > 0)
      {
         // Worked case: with _maxLength 10, a pasted 15-character text keeps its first 10
         // characters. setValue(value, false) writes them back without raising a GWT
         // ValueChangeEvent.
         String value = this.getValue();
         if( value.length() > _maxLength )
         {
            value = value.substring(0, _maxLength);
            setValue(value, false);
         }
      }
      
      if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
      {
         // Receives the text after truncation, so the value-changed check never sees more than
         // _maxLength characters.
         _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
      }
   }

   @Override
   public String getDragText()
   {
      return _dragText;
   }
}
