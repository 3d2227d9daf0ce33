/*
 * Shows a GWT rich text editor under a formatting toolbar and exposes it as a server-driven
 * component whose value is the editor's HTML. Server property updates arrive through set and put:
 * settings for change detection go to a shared ValueChangedSupport, and the rest are applied
 * through WidgetUtil. That same support object holds the original value, so getUpdatedProperties
 * can compare it with the current HTML. Key-up, focus and blur handlers on the inner editor feed
 * value-changed firing and the focus flag.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.InitializeEvent;
import com.google.gwt.event.logical.shared.InitializeHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;
import java.util.Map;

class RichTextArea extends com.google.gwt.user.client.ui.FlowPanel
    implements IComponent, Updatable, KeyUpHandler, FocusHandler, BlurHandler, Focusable, HasValue<String>
{

  /**
   * The inner editor holds the value and receives the key, focus and blur handlers; the outer
   * panel only lays it out beside the toolbar.
   */
  private com.google.gwt.user.client.ui.RichTextArea _rta;
  /**
   * Set in onFocus and cleared in onBlur; hasFocus returns this flag instead of asking the DOM.
   */
  private boolean _hasFocus;

  private EventSupport _eventSupport = new EventSupport();
  /**
   * Holds the original value, the trim, delay and mode settings and the MISC entries, and decides
   * when a value change is fired or reported.
   */
  private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

  /**
   * The editor is created first because the toolbar is built around it; the toolbar wrapper is
   * added before the editor, so it comes first in the panel's DOM order.
   */
  RichTextArea(ComponentValues values)
  {
    _rta = new MyRichTextArea(values);
    com.google.gwt.user.client.ui.FlowPanel toolbarWrapper = new com.google.gwt.user.client.ui.FlowPanel();
    toolbarWrapper.setStyleName("RICH_TEXT_AREA_TOOLBAR_WRAPPER");
    RichTextToolbar toolbar = new RichTextToolbar(_rta);
    toolbarWrapper.add(toolbar);
    add(toolbarWrapper);
    add(_rta);
    _rta.addKeyUpHandler(this);
    _rta.addFocusHandler(this);
    _rta.addBlurHandler(this);
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    // TRIM_SPACES, VALUE_CHANGED_DELAY and VALUE_CHANGED_MODE only configure change detection and
    // are never applied to the widget.
    if (property == Property.TRIM_SPACES)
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
      // Visible lines are not supported by the rich text editor
    }
    else
    {
      // A VALUE update first becomes the new original baseline and is then applied to the editor
      // through WidgetUtil.
      if (property == Property.VALUE)
      {
        _valueChangedSupport.setOriginal(ValueUtil.getString(value));
      }
      WidgetUtil.set(this, property, value);
    }
  }

  @Override
  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> valueChangeHandler)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getValue()
  {
    // Returns markup, not plain text; getCurrentValue and getUpdatedProperties read the same HTML.
    return _rta.getHTML();
  }

  @Override
  public void setValue(String value)
  {
    setValue(value, true);
  }

  @Override
  public void setValue(String value, boolean fireEvents)
  {
    // A null value is stored as an empty string, so setHTML never receives null.
    if (value == null)
    {
      value = "";
    }
    _rta.setHTML(value);
  }

  /*
   * Sets the non-standard "autocapitalize" attribute on the editor element to "on" or "off".
   */
  private void setAutocapitalize(boolean autocapitalize)
  {
    String value = "off";
    if (autocapitalize)
    {
      value = "on";
    }
    // The attribute is set on the inner editor element, not on the outer panel.
    DOM.setElementAttribute(_rta.getElement(), "autocapitalize", value);
  }

  /*
   * Sets the non-standard "autocorrect" attribute on the editor element to "on" or "off".
   */
  private void setAutocorrect(boolean autocorrect)
  {
    String value = "off";
    if (autocorrect)
    {
      value = "on";
    }
    DOM.setElementAttribute(_rta.getElement(), "autocorrect", value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    // The editor has no child components, so both getComponents variants return null, not an empty
    // list.
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recurse)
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
    // Only VALUE keeps an original; every other property returns null.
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
    // The current HTML is passed in so the support object can compare it with the stored original.
    return _valueChangedSupport.getUpdatedProperties(_rta.getHTML());
  }

  @Override
  public Object getCurrentValue()
  {
    return _rta.getHTML();
  }

  @Override
  public void restoreValue(Object value)
  {
    set(Property.VALUE, ValueUtil.toValue(value));
  }

  @Override
  public void onKeyUp(KeyUpEvent e)
  {
    // Change detection runs on each key-up only while VALUE_CHANGED is enabled;
    // ValueChangedSupport decides whether to fire for the given HTML.
    if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
    {
      _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
    }
  }

  @Override
  public void onBlur(BlurEvent e)
  {
    // The flag is cleared before WidgetUtil.onBlur runs, so hasFocus already returns false inside
    // anything that call triggers.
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
  public void setEventEnabled(EventType eventType, boolean enable)
  {
    _eventSupport.setEventEnabled(eventType, enable);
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
      // Every MISC entry is stored in the support object; only autoCapitalize and autoCorrect also
      // change the editor element.
      _valueChangedSupport.putMisc(key, value);
      if (key.equals("autoCapitalize"))
        setAutocapitalize(ValueUtil.getBoolean(value));
      else if (key.equals("autoCorrect"))
        setAutocorrect(ValueUtil.getBoolean(value));
    }
    else
      WidgetUtil.put(this, property, key, value);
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
    _rta.setFocus(true);
  }

  @Override
  public void removeFocus()
  {
    _rta.setFocus(false);
  }

  @Override
  public void onFocus(FocusEvent event)
  {
    // The flag is set before WidgetUtil.onFocus runs, so hasFocus returns true during that call.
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
    // Enabled editors get tab index 0, and disabled ones get -2.
    _rta.setTabIndex(enabled ? 0 : -2);
  }

  @Override
  public Element getFocusableElement()
  {
    // Focus handling targets the inner editor element, not the panel that holds the toolbar.
    return _rta.getElement();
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

  /**
   * The editor's element id is the component id plus "_" plus its upper-cased tag name; for
   * example, id abc on an iframe gives abc_IFRAME.
   */
  private static final class MyRichTextArea extends com.google.gwt.user.client.ui.RichTextArea
  {

    private MyRichTextArea(ComponentValues values)
    {
      getElement().setId(values.getId() + "_" + getElement().getTagName().toUpperCase());
      WidgetUtil.setRole(this, values, "application");
      setStyleName("RICH_TEXT_AREA_EDITOR");
      // The body style is set from the initialize handler, which reads the iframe's content
      // document.
      addInitializeHandler(new InitializeHandler()
      {
        @Override
        public void onInitialize(InitializeEvent e)
        {
          // Applies an inline font style to the body of the editor's iframe document.
          Document document = IFrameElement.as(getElement()).getContentDocument();
          BodyElement body = document.getBody();
          body.setAttribute("style", "font-family: sans-serif; font-size: 12px;");
        }
      });
    }

    @Override
    public void onBrowserEvent(Event e)
    {
      // Default handling runs first, and then the two shortcuts are applied; preventDefault keeps
      // the browser from also acting on the key.
      super.onBrowserEvent(e);
      // Handles Ctrl-b and Ctrl-i key presses by toggling bold and italic formatting.
      if (e.getTypeInt() == 256 && e.getCtrlKey() && e.getCharCode() == 98)
      {
        e.preventDefault();
        getFormatter().toggleBold();
      }
      else if (e.getTypeInt() == 256 && e.getCtrlKey() && e.getCharCode() == 105)
      {
        e.preventDefault();
        getFormatter().toggleItalic();
      }
    }
  };

}
