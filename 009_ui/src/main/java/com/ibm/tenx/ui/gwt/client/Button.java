/*
 * A GWT push button whose face shows plain text, an icon, or both, configured from shared
 * component properties and reporting clicks back through WidgetUtil. Text and icon changes go
 * through setText and setIcon, and update() then rebuilds the up face and refreshes the ARIA
 * labelling. onBrowserEvent decides which mouse, key and click events should call
 * fireActionPerformed. That call only reaches WidgetUtil while ACTION_PERFORMED is enabled and the
 * widget itself is enabled. The attach and load hooks reset the cached text element and register
 * or unregister the button as the Page default.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.CustomButton;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Button extends CustomButton implements
      IComponent,
      Focusable,
      TouchSource,
      HasDragText
{
   private String _text;
   private Value _iconValue;
   /**
    * Lazily found by getTextElement. Cleared whenever the face HTML is rebuilt or the widget is
    * attached, so it never points at a discarded node.
    */
   private Element _textElement;
   private boolean _hasFocus;
   private boolean _draggable;
   /**
    * Set on a left mousedown of a draggable button so the click that follows does not fire a
    * second time.
    */
   private boolean _ignoreOnClick;
   private boolean _default;

   private EventSupport _eventSupport = new EventSupport();
   private TouchSupport _touchSupport;
   private String _dragText;
   /**
    * Becomes true when a click lands on a child element other than the root. Only then does a
    * later click on the text element fire an action.
    */
   private boolean _buttonTextCanBeFired = false;

   /**
    * Icon and text are stored with update=false, so update() runs once after both are set. No
    * touch events are sunk here, unlike in the other constructor.
    */
   Button(ComponentValues values)
   {
      super();
      _touchSupport = new TouchSupport(this);
      getElement().setId(values.getId());
      removeAriaPressed();
      setIcon(values.getValue(Property.ICON), false);
      setText(values.getString(Property.TEXT), false);
      update();
      sinkEvents(Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONCLICK | Event.ONKEYDOWN | Event.ONFOCUS | Event.ONBLUR);
   }

   /**
    * A null id leaves the element id unchanged. A non-null icon string is wrapped in a
    * StringValue.
    */
   Button(String id, String icon, String text)
   {
      super();
      _touchSupport = new TouchSupport(this);
      if (id != null)
      {
         getElement().setId(id);
      }
      Value iconValue = null;
      if (icon != null)
      {
         iconValue = new StringValue(icon);
      }

      setIcon(iconValue, false);
      setText(text, false);
      update();
      sinkEvents(Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONCLICK | Event.ONKEYDOWN | Event.ONFOCUS | Event.ONBLUR
            | Event.ONTOUCHSTART | Event.ONTOUCHEND);
   }

   /**
    * Searches only when there is text and nothing is cached. Without an icon the first div child
    * holds the text. With an icon, a span inside a div is taken. Returns null when there is no
    * text.
    */
   Element getTextElement()
   {
      if (_textElement == null && _text != null)
      {
         Element e = getElement().getFirstChildElement();
         if (_iconValue == null)
         {
            while (e != null)
            {
               if (e.getTagName().equalsIgnoreCase("div"))
               {
                  _textElement = e;
                  break;
               }
               e = e.getNextSiblingElement();
            }
         }
         else
         {
            while (e != null)
            {
               if (e.getTagName().equalsIgnoreCase("div"))
               {
                  Element e2 = e.getFirstChildElement();
                  while (e2 != null)
                  {
                     if (e2.getTagName().equalsIgnoreCase("span"))
                     {
                        _textElement = e2;
                        break;
                     }
                     e2 = e2.getNextSiblingElement();
                  }
               }

               e = e.getNextSiblingElement();
            }
         }
      }
      return _textElement;
   }

   /**
    * DRAGGABLE is tested by its own if, so after storing the flag it also reaches the final else
    * and WidgetUtil.set.
    */
   public void set(Property property, Value value)
   {
      if (property == Property.DRAGGABLE)
      {
         _draggable = ValueUtil.getBoolean(value);
      }
      if (property == Property.ALTERNATIVE_TEXT)
      {
         _dragText = ValueUtil.getString(value);
      }
      else if (property == Property.DEFAULT)
      {
         _default = ValueUtil.getBoolean(value);
         // When detached, registration is left to onLoad.
         if (isAttached())
         {
            Page.getInstance().setDefault(this, _default);
         }
      }
      else if (property == Property.ICON)
      {
         // Equal values skip setIcon, avoiding a needless rebuild of the face.
         if (!WidgetUtil.equals(_iconValue, value))
         {
            setIcon((Object) value);
         }
      }
      else if (property == Property.NAME)
      {
         WidgetUtil.setAttribute(getInputElement(), "name", value);
      }
      else if (property == Property.TEXT)
      {
         String text = ValueUtil.getString(value);
         if (!WidgetUtil.equals(_text, text))
         {
            setText(text);
         }
      }
      else if (property == Property.VALUE)
      {
         WidgetUtil.setAttribute(getInputElement(), "value", value);
      }
      else
      {
         WidgetUtil.set(this, property, value);

         // Re-strips aria-pressed after the generic handler has applied the enabled state.
         if (property == Property.ENABLED)
         {
            removeAriaPressed();
         }
      }
   }

   /**
    * Scans direct children only and returns the first input, or null if there is none.
    */
   private Element getInputElement()
   {
      Element e = getElement().getFirstChildElement();
      while (e != null)
      {
         if (e.getTagName().equalsIgnoreCase("input"))
         {
            return e;
         }
         e = e.getNextSiblingElement();
      }
      return null;
   }

   void setIcon(Object icon)
   {
      setIcon(icon, true);
   }

   /**
    * Accepts null, a Value, or a String that gets wrapped. Any other type fails the String cast.
    * Constructors pass update=false to avoid rebuilding twice.
    */
   private void setIcon(Object icon, boolean update)
   {
      if (icon == null)
      {
         _iconValue = null;
      }
      else if (icon instanceof Value)
      {
         _iconValue = (Value) icon;
      }
      else
      {
         _iconValue = new StringValue((String) icon);
      }
      if (update)
      {
         update();
      }
   }

   public void setText(String text)
   {
      setText(text, true);
   }

   /**
    * Whitespace-only text is normalised to null. For example "  " trims to length 0, so the button
    * is treated as having no text and is labelled through aria-label instead.
    */
   private void setText(String text, boolean update)
   {
      _text = text;
      if (_text != null && _text.trim().length() == 0)
      {
         _text = null;
      }
      if (update)
      {
         update();
      }
   }

   /**
    * Picks one of four face layouts from whether text and icon are null. Every branch clears the
    * cache so the next getTextElement rescans the new DOM.
    */
   private void update()
   {
      Button.Face face = getUpFace();
      if (_text == null && _iconValue == null)
      {
         face.setText("");
         _textElement = null;
         updateLabelledBy();
      }
      else if (_text != null && _iconValue == null)
      {
         face.setText(_text);
         _textElement = null;
         updateLabelledBy();
      }
      else if (_text == null && _iconValue != null)
      {
         StringBuffer html = new StringBuffer();
         html.append(Icon.toHTML(_iconValue));
         face.setHTML(html.toString());
         _textElement = null;
         updateLabelledBy();
      }
      else
      {
         // Text plus icon: the icon HTML is followed by an escaped span. For an element id "ok"
         // the span gets id "ok_TEXT", and aria-labelledby is set directly, even before attach.
         StringBuffer html = new StringBuffer();
         html.append(Icon.toHTML(_iconValue));
         String id = getID() + "_TEXT";
         html.append("<span id=\"" + id + "\"");
         html.append(" class=\"TEXT\"");
         html.append(">");
         html.append(SafeHtmlUtils.htmlEscape(_text));
         html.append("</span>");
         face.setHTML(html.toString());
         _textElement = null;
         getElement().setAttribute("aria-labelledby", id);
      }
      removeAriaPressed();
   }

   @Override
   protected void onAttach()
   {
      // The cache is cleared before attaching, and labelling runs afterwards because
      // updateLabelledBy does nothing while detached.
      _textElement = null;
      super.onAttach();
      updateLabelledBy();
      removeAriaPressed();
   }

   @Override
   protected void onLoad()
   {
      super.onLoad();
      if (_default)
      {
         Page.getInstance().setDefault(this, true);
      }
   }

   @Override
   protected void onUnload()
   {
      super.onUnload();
      if (_default)
      {
         Page.getInstance().setDefault(this, false);
      }
   }

   private void removeAriaPressed()
   {
      Roles.getButtonRole().removeAriaPressedState(getElement());
   }

   /**
    * Without a text element the button gets an aria-label from its title if it is non-blank, else
    * from its element id. Otherwise the text element is given the "<id>_TEXT" id and the TEXT
    * class, and aria-labelledby points at it.
    */
   private void updateLabelledBy()
   {
      if (!isAttached())
      {
         return;
      }

      Element textElement = getTextElement();

      if (textElement == null)
      {
         getElement().removeAttribute("aria-labelledby");

         if ((getTitle() != null) && (getTitle().trim().length() > 0))
         {
            getElement().setAttribute("aria-label", getTitle());
         }
         else
         {
            getElement().setAttribute("aria-label", getID());
         }
      }
      else
      {
         String id = getID() + "_TEXT";
         textElement.setId(id);
         textElement.setAttribute("class", "TEXT");
         getElement().setAttribute("aria-labelledby", id);
      }
   }

   /**
    * Returns null; a button has no child components.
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
    * Child and indexed-property mutations are not supported on a button.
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

   public void setEventEnabled(EventType eventType, boolean enabled)
   {

      // handlersAdded is checked before _eventSupport records the change, so the three touch
      // handlers are added only the first time ACTION_PERFORMED is enabled.
      if (eventType == EventType.ACTION_PERFORMED && enabled && !_eventSupport.handlersAdded(eventType))
      {
         addTouchStartHandler(_touchSupport);
         addTouchMoveHandler(_touchSupport);
         addTouchEndHandler(_touchSupport);
      }
      _eventSupport.setEventEnabled(eventType, enabled);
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
   public void onBrowserEvent(Event e)
   {
      switch (e.getTypeInt())
      {
         // A click on the root fires only for the left button when _ignoreOnClick is false. A
         // click on the text element fires only after an earlier click on another child set the
         // flag, and that path checks neither the button nor _ignoreOnClick. The early returns
         // skip the final aria-pressed removal.
         case Event.ONCLICK:
         {
            EventTarget eventTarget = e.getEventTarget();
            boolean fireActionPerformed = false;
            if (Element.is(eventTarget))
            {
               if (Element.as(eventTarget) == getElement())
               {
                  fireActionPerformed = true;
               }
               else if ((Element.as(eventTarget) == getTextElement()) && _buttonTextCanBeFired)
               {
                  fireActionPerformed();
                  super.onBrowserEvent(e);
                  return;
               }
               else
               {
                  _buttonTextCanBeFired = true;
                  super.onBrowserEvent(e);
                  return;
               }
            }

            if (!_ignoreOnClick && e.getButton() == Event.BUTTON_LEFT && fireActionPerformed)
            {
               fireActionPerformed();
               e.stopPropagation();
               // Resetting the flag means the next text-element click needs another click on a
               // non-root child before it can fire.
               _buttonTextCanBeFired = false;
            }
            break;
         }
         case Event.ONMOUSEDOWN:
         {
            if (e.getButton() == Event.BUTTON_LEFT)
            {
               // Draggable buttons act on mousedown, since the pointer may move before a click
               // completes. The flag then suppresses the root click.
               if (_draggable)
               {
                  _ignoreOnClick = true;
                  fireActionPerformed();
               }
               else
               {
                  _ignoreOnClick = false;
               }
            }
            break;
         }
         case Event.ONKEYDOWN:
         {
            // space bar
            if (e.getKeyCode() == 32)
            {
               // Blocking the default stops the browser scrolling on space. Returning skips the
               // base class handling for this key.
               e.preventDefault();
               e.stopPropagation();
               fireActionPerformed();
               return;
            }
            break;
         }
         case Event.ONFOCUS:
         {
            _hasFocus = true;
            WidgetUtil.onFocus(this);
            break;
         }
         case Event.ONBLUR:
         {
            _hasFocus = false;
            WidgetUtil.onBlur(this);
            break;
         }
         default:
      }
      // Every event not returned above reaches CustomButton first, and aria-pressed is then
      // stripped again.
      super.onBrowserEvent(e);
      removeAriaPressed();
   }

   /**
    * Both the event subscription and the widget's enabled state must allow it. Otherwise mouse,
    * key and touch triggers are silently dropped.
    */
   void fireActionPerformed()
   {
      if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED) && isEnabled())
      {
         WidgetUtil.fireActionPerformed(this);
      }
   }

   @Override
   protected void onClick()
   {
      // ACTIVE is added in onClickStart and removed here or on cancel, so it marks only a press in
      // progress.
      super.onClick();
      removeStyleName("ACTIVE");
   }

   @Override
   protected void onClickCancel()
   {
      super.onClickCancel();
      removeStyleName("ACTIVE");
   }

   @Override
   protected void onClickStart()
   {
      super.onClickStart();
      addStyleName("ACTIVE");
   }

   public boolean hasFocus()
   {
      return _hasFocus;
   }

   public void setFocus()
   {
      setFocus(true);
   }

   public void removeFocus()
   {
      setFocus(false);
   }

   public boolean canReceiveFocusRightNow()
   {
      return WidgetUtil.canReceiveFocusRightNow(this);
   }

   public void setFocusEnabled(boolean enabled)
   {
      // 0 puts the button in the natural tab order. A negative index removes it from tabbing but
      // still allows focus from code.
      setTabIndex(enabled ? 0 : -2);
   }

   public Element getFocusableElement()
   {
      return getElement();
   }

   /**
    * Lets callers suppress root clicks. A later left mousedown overwrites the value with the
    * draggable state.
    */
   public void setIgnoreClick(boolean ignoreClick)
   {
      _ignoreOnClick = ignoreClick;
   }

   /**
    * Touch activation passes through the same enabled checks as clicks.
    */
   public void onTouched()
   {
      fireActionPerformed();
   }

   @Override
   public String getDragText()
   {
      return _dragText;
   }
}
