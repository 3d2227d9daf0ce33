/*
 * Wraps the GWT FocusPanel as a focusable, optionally clickable component holding at most one
 * child. Focus and blur handlers are attached at construction to track _hasFocus and notify
 * WidgetUtil. Click, touch and key-down handlers are attached lazily by setEventEnabled the first
 * time ACTION_PERFORMED or KEY_PRESSED is enabled. Events are then raised only when the _enabled
 * flag, the EventSupport flags, an optional key-code whitelist and a click-suppression flag all
 * allow it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

class FocusPanel extends com.google.gwt.user.client.ui.FocusPanel implements IComponent, ClickHandler, FocusHandler, BlurHandler, Focusable, KeyDownHandler, TouchSource, HasEnabled, HasDragText
{
   private boolean _hasFocus;
   /**
    * Key codes allowed to raise KEY_PRESSED; null means every key is reported.
    */
   private List<Integer> _enabledKeyPressedCodes;
   private EventSupport _eventSupport = new EventSupport();
   private TouchSupport _touchSupport = new TouchSupport(this);
   /**
    * Set through setIgnoreClick. While true, clicks and key-triggered actions do not fire, though
    * touches still do because onTouched does not check it.
    */
   private boolean _ignoreOnClick;
   private boolean _enabled = true;
   /**
    * Set from the ALTERNATIVE_TEXT property and returned by getDragText.
    */
   private String _dragText;
   /**
    * Keeps the key-down handler from being attached twice, since both ACTION_PERFORMED and
    * KEY_PRESSED need it.
    */
   private boolean _keyDownHandlerAdded;
   
   /**
    * The values bundle is ignored; this delegates to the no-argument constructor.
    */
   FocusPanel(ComponentValues values)
   {
      this();
   }   
   
   FocusPanel()
   {
      super();
      addFocusHandler(this);
      addBlurHandler(this);
   }   
   
   /**
    * For subclasses that supply the child up front; it registers the same focus and blur handlers
    * as the default constructor.
    */
   protected FocusPanel(Widget child)
   {
      super(child);
      addFocusHandler(this);
      addBlurHandler(this);
   }

   @Override      
   public void set(Property property, Value value)
   {
      if(property == Property.ALTERNATIVE_TEXT)
      {
         _dragText = ValueUtil.getString(value);
      }
      else if (property == Property.ENABLED_KEY_CODES)
      {
         // The list is rebuilt from scratch. An empty or missing list resets it to null, which
         // lifts the key filter. A list of two codes leaves only those two keys reporting
         // KEY_PRESSED.
         _enabledKeyPressedCodes = new ArrayList<Integer>();
         List<Value> codes = ValueUtil.getList(value);
         if(codes != null && !codes.isEmpty())
         {
            for(Value code : codes)
            {
               _enabledKeyPressedCodes.add(ValueUtil.getInt(code));
            }
         }
         else
         {
            _enabledKeyPressedCodes = null;
         }
      }
      else
      {
         WidgetUtil.set(this, property, value);
      }
   }

   public List<IComponent> getComponents()
   {
      return WidgetUtil.getComponents(this);
   }

   public List<IComponent> getComponents(boolean recursive)
   {
      return WidgetUtil.getComponents(this, recursive);
   }

   /**
    * The index is ignored. setWidget replaces any existing child, so the panel holds at most one.
    */
   public void add(IComponent component, int index)
   {
      setWidget((Widget)component);
   }

   public void remove(String id)
   {
      WidgetUtil.remove(this, id);
   }
   
   public String getID()
   {
      return getElement().getId();
   }
   
   /**
    * Inserts one code into the whitelist, creating the list if absent; -1 appends, and any other
    * index inserts at that position. Creating the list turns filtering on, so after one add only
    * that key reports KEY_PRESSED. Other properties are silently ignored.
    */
   public void add(Property property, int index, Value value)
   {
      if (property == Property.ENABLED_KEY_CODES)
      {
         if (_enabledKeyPressedCodes == null)
         {
            _enabledKeyPressedCodes = new ArrayList<Integer>();
         }
         
         if (index == -1)
         {
            _enabledKeyPressedCodes.add(ValueUtil.getInt(value));
         }
         else
         {
            _enabledKeyPressedCodes.add(index, ValueUtil.getInt(value));
         }
      }
   }

   /**
    * Removes by position, not by code value. Calls made while no list exists are ignored.
    */
   public void remove(Property property, int index)
   {
      if (property == Property.ENABLED_KEY_CODES && _enabledKeyPressedCodes != null)
      {
         _enabledKeyPressedCodes.remove(index);
      }
   }

   public void update(Property property, int index, Value value)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Handlers are only ever added, never removed. Disabling just clears the flag in EventSupport,
    * which each handler checks when its event arrives.
    */
   public void setEventEnabled(EventType eventType, boolean enabled)
   {
      if (enabled)
      {
         switch(eventType)
         {
            case ACTION_PERFORMED:
               if (!_eventSupport.handlersAdded(eventType))
               {
                  // Touch events go to TouchSupport, which was built with this panel as its
                  // TouchSource. The key-down handler lets keyboard input raise actions as well.
                  addTouchStartHandler(_touchSupport);
                  addTouchMoveHandler(_touchSupport);
                  addTouchEndHandler(_touchSupport);
                  addClickHandler(this);
                  addKeyDownHandlerOnce();
               }
               break;
            case KEY_PRESSED:
               if (!_eventSupport.handlersAdded(eventType))
               {
                  addKeyDownHandlerOnce();
               }
               break;
            default:
               break;
         }
      }
      
      _eventSupport.setEventEnabled(eventType, enabled);
   }
   
   public boolean isEnabled(EventType eventType)
   {
      return _eventSupport.isEnabled(eventType);
   }

   private void addKeyDownHandlerOnce()
   {
      if (!_keyDownHandlerAdded)
      {
         _keyDownHandlerAdded = true;
         addKeyDownHandler(this);
      }
   }

   public void put(Property property, String key, Value value)
   {
      WidgetUtil.put(this, property, key, value);
   }

   public void remove(Property property, String key)
   {
      WidgetUtil.remove(this, property, key);
   }
  
   public void onClick(ClickEvent event)
   {
      fireActionPerformed();
   }
   
   /**
    * Shared by the click and key-down paths; touches go through onTouched instead.
    */
   private void fireActionPerformed()
   {
      if (_enabled && _eventSupport.isEnabled(EventType.ACTION_PERFORMED) && !_ignoreOnClick)
      {
         WidgetUtil.fireActionPerformed(this);
      }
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
      // A disabled panel never accepts focus, whatever WidgetUtil reports.
      return _enabled && WidgetUtil.canReceiveFocusRightNow(this);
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
   
   /**
    * KEY_PRESSED takes priority: if it is enabled and the key passes the whitelist, only the key
    * event fires. Otherwise, with ACTION_PERFORMED enabled, key code 32 raises an action. So a key
    * filtered out by the whitelist can still trigger an action if its code is 32.
    */
   public void onKeyDown(KeyDownEvent e)
   {
      if (_enabled)
      {
         if (_eventSupport.isEnabled(EventType.KEY_PRESSED) && (_enabledKeyPressedCodes == null || _enabledKeyPressedCodes.contains(e.getNativeEvent().getKeyCode())))
         {
            WidgetUtil.fireKeyPressed(this, e.getNativeEvent().getKeyCode(), e.isShiftKeyDown(), e.isControlKeyDown());
         }
         else if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED) && e.getNativeKeyCode() == 32)
         {
            fireActionPerformed();
         }
      }
   }
   
   @Override
   public void setIgnoreClick(boolean ignoreClick)
   {
      _ignoreOnClick = ignoreClick;      
   }

   @Override
   public boolean isEnabled()
   {
      return _enabled;
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      _enabled = enabled;      
   }
   
   @Override   
   public void onTouched()
   {
      if (_enabled && _eventSupport.isEnabled(EventType.ACTION_PERFORMED))
      {
         WidgetUtil.fireActionPerformed(this);
      }
   }   

   @Override
   public String getDragText()
   {
      return _dragText;
   }   
}
