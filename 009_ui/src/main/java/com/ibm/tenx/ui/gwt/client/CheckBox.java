package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An on/off component that is rendered as checkbox.  As specified by
 * <a href="http://www.w3.org/WAI/GL/wiki/Using_ARIA_checked_to_indicate_state_of_custom_checkboxes_with_role="checkbox"">
 * the following example</a>, a CheckBox "is composed of an &lt;span&gt; element followed by a text label rendered 
 * inside an HTML label element. The span element has the role "checkbox" and is also given an aria-checked state,
 * which may be either true or false. This span element is associated with (preceding) the HTML label element 
 * using the label element's for attribute. The HTML label element is used so that clicking on the label text 
 * is a target allows the user to check or uncheck the checkbox widget."  Implemented in the Google class with
 * a span containing an input and a label tag.
 */
class CheckBox extends com.google.gwt.user.client.ui.CheckBox implements IComponent, Updatable, FocusHandler, BlurHandler, ValueChangeHandler<Boolean>, Focusable, HasDragText
{    
  /**
   * Reference to the original value, used when determining updated properties.
   */
  private boolean _originalValue;
  
  /**
   * The checkbox input element
   */
  private Element _inputElement;
  
  /**
   * The label element that goes with the CheckBox
   */
  private Element _labelElement;
  
  /**
   * Indicates whether this CheckBox's label 
   * is labeled by a separate component (for example, TextLabel)
   */
  private boolean _labeledBySomethingElse;
  
  /**
   * Set by the focus and blur handlers registered in the constructor, and read by hasFocus(), so
   * it does not depend on the browser's active element.
   */
  private boolean _hasFocus;
  
  /**
   * Event support for firing events to the server
   */
  private EventSupport _eventSupport = new EventSupport();  
  
  private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);
  
  /**
   * Text shown while this component is dragged.
   */
  private String _dragText;
  
  /**
   * The GWT checkbox renders as a span that wraps an input followed by a label. The constructor
   * relies on that child order to find both elements.
   */
  CheckBox(ComponentValues values)
  {
    //Presentation role because of aria-checked on the checkbox element.  See below.
    WidgetUtil.setRole(this, "presentation");
    
    //Google renders CheckBox as span.  Set ID on the input element.
    Element spanElement = getElement();
    _inputElement = spanElement.getFirstChildElement();
    // The input's id is the component id plus "_" and the upper-cased tag name, for example
    // "cb1_INPUT". The label gets "cb1_LABEL" the same way.
    _inputElement.setId(values.getId() + "_" + _inputElement.getTagName().toUpperCase());
    WidgetUtil.setAttribute(_inputElement, "name", _inputElement.getId());
    
    //Role of the input element, checkbox by default
    WidgetUtil.setRole(_inputElement, values, "checkbox");
    
    //Default aria-invalid to false
    _inputElement.setAttribute("aria-invalid", "false");
    
    // Must run after the role is set on the input, because setAriaChecked reads the role attribute
    // to decide whether to also set aria-selected.
    setAriaChecked(false);
    
    //The label element follows the input element
    _labelElement = _inputElement.getNextSiblingElement();
    _labelElement.setId(values.getId() + "_" + _labelElement.getTagName().toUpperCase());
    
    //Set focus events
    addFocusHandler(this);
    addBlurHandler(this);
    
    //Need change event to set aria-checked
    addValueChangeHandler(this);
    
    // The LABEL property is read twice here; when it is absent, no aria-label is written.
    if (values.getValue(Property.LABEL) != null)
    {
      _inputElement.setAttribute("aria-label", values.getValue(Property.LABEL).toString());
    }    
    
    // Runs last, after both element ids exist, because it wires the label's "for" attribute and
    // the input's aria-labelledby to those ids.
    updateLabel();
    
  }
  
  @Override
  public String getID()
  {
    return getElement().getId();
  }
  
  @Override
  public void set(Property property, Value value)
  { 
    // ALTERNATIVE_TEXT and VALUE still fall through to WidgetUtil.set below. Only WHITE_SPACE
    // returns early, because it styles the label element instead of the widget.
    if(property == Property.ALTERNATIVE_TEXT)
    {
      _dragText = ValueUtil.getString(value);  
    }
    
    else if (property == Property.VALUE)
    {
      // A value pushed from the server becomes the new baseline, so it is not reported back as a
      // change.
      _originalValue = ValueUtil.getBoolean(value);
      setAriaChecked(_originalValue);
    }
    else if (property == Property.WHITE_SPACE)
    {
      StyleUtil.inject(_labelElement, (InlineStyleProperty)property, ValueUtil.getString(value));
      return;
    }
    
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    // CheckBox does not have child components
    return null;
  }
  
  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    // CheckBox does not have child components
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
    if(property == Property.VALUE)
    {
      return _originalValue;
    }
    
    return null;
  }
  
  @Override
  public void setOriginalValue(Property property, Value value)
  {    
    if(property == Property.VALUE)
    {
      _originalValue = ValueUtil.getBoolean(value);
    }
  }
  
  /**
   * Returns null when nothing changed. When it returns a change, it also moves the baseline to the
   * current value, so each change is reported only once.
   */
  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    boolean currentValue = getValue();
    if(_originalValue == currentValue)
    {
      return null;
    }
    
    HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
    updatedProperties.put(Property.VALUE, ValueUtil.toValue(currentValue));
    
    _originalValue = currentValue;
    
    return updatedProperties;
  }  
  
  @Override
  public Object getCurrentValue()
  {
    return getValue();
  }
  
  @Override
  public void restoreValue(Object value)
  {
    //restoring goes through set so that aria-checked stays in sync
    set(Property.VALUE, ValueUtil.toValue(value));
  }
  
  @Override
  public void onValueChange(ValueChangeEvent<Boolean> e)
  {   
    // Both the CHECKED style and aria-checked follow the widget's current value. The server is
    // notified only when VALUE_CHANGED events are enabled.
    boolean checked = getValue();
    setAriaChecked(checked);
    if (checked)
    {
      addStyleName("CHECKED");
    }
    else
    {
      removeStyleName("CHECKED");
    }
    
    if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
    {
      WidgetUtil.fireValueChanged(this);
    }
  }
  
  /**
   * Handles keeping aria-checked updated along with our standard value setting.  The 
   * aria-selected attribute comes into play when this checkbox has a role of option.
   */
  private void setAriaChecked(boolean checked)
  {
    _inputElement.setAttribute("aria-checked", "" + checked);
    // This assumes the input always has a role attribute; the constructor sets one before the
    // first call.
    if (_inputElement.getAttribute("role").equals("option")) 
    {
      _inputElement.setAttribute("aria-selected", "" + checked);
    }
  }
  
  @Override
  public void setValue(Boolean value, boolean fireEvents)
  {
    super.setValue(value, fireEvents);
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
    _eventSupport.setEventEnabled(eventType, enabled);
  }
  
  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }
  
  @Override
  public void onBrowserEvent(Event event)
  {
    // Mouse over and mouse out are re-fired as native events on this widget's element so that its
    // own handlers see them. All other events go to the GWT checkbox.
    switch (DOM.eventGetType(event)) 
    {
      case Event.ONMOUSEOVER:
      case Event.ONMOUSEOUT:
        DomEvent.fireNativeEvent(event, this, this.getElement());
        break;
        
      default:
        super.onBrowserEvent(event);
        break;
    }
  } 
  
  @Override
  public void put(Property property, String key, Value value)
  {
    if(property == Property.ATTRIBUTES)
    {
      // A blank aria-labelledby value hands labelling back to this widget's own text. A non-blank
      // value redirects labelling through the hidden label element.
      if (key.equals("aria-labelledby"))
      {
        String labelledBy = ValueUtil.getString(value);
        if ((labelledBy == null) || (labelledBy.trim().length() == 0))
        {
          _labeledBySomethingElse = false;
          updateLabel();
        }
        else
        {
          //Hide our own label and let it refer to the external labelling element,
          //keeping the input element labelled by our label.
          _labeledBySomethingElse = true;
          WidgetUtil.setVisible(_labelElement, false);
          _inputElement.setAttribute("aria-labelledby", _labelElement.getId());
          _labelElement.setAttribute("aria-labelledby", labelledBy);
          _labelElement.setAttribute("for", _inputElement.getId());
        }
        
        return;
      }
      else if (key.equals("role"))
      {
        // The role is applied to the input element, not the outer span, which keeps the
        // presentation role.
        WidgetUtil.setRole(_inputElement, ValueUtil.getString(value));
        return;
      }
    }
    
    WidgetUtil.put(this, property, key, value);
  }  

  @Override
  public void remove(Property property, String key) 
  {  
    WidgetUtil.remove(this, property, key);
  }
  
  /**
   * After any text change, the label's visibility and its "for" and aria-labelledby links are
   * recomputed.
   */
  @Override
  public void setText(String text)
  {
    super.setText(text);
    updateLabel();
  }
  
  @Override
  public void setText(String text, HasDirection.Direction dir)
  {
    super.setText(text, dir);
    updateLabel();
  }
  
  /**
   * 
   * When we change text, we need to handle changing the label of the checkbox.
   * We need empty text to not have a label, and non-empty text needs to have a label.
   */
  private void updateLabel()
  {
    // While an external element labels this checkbox, the label wiring set in put() must not be
    // overwritten.
    if (_labeledBySomethingElse)
    {
      return;
    }
    
    String text = getText();
    if ((text == null) || (text.trim().length() == 0))
    {
      WidgetUtil.setVisible(_labelElement, false);
      //The CheckBox Google component by default sets the "for" label attribute.
      //Since there's no text for the label, we don't want the label to do anything.  
      _labelElement.removeAttribute("for");
      _inputElement.removeAttribute("aria-labelledby");
    }
    else
    {
      WidgetUtil.setVisible(_labelElement, true);
      _labelElement.setAttribute("for", _inputElement.getId());      
      _inputElement.setAttribute("aria-labelledby", _labelElement.getId());      
    }
  }
  
@Override
public void onBlur(BlurEvent event) 
{
  _hasFocus = false;
  // The label element is passed along with the widget, presumably for focus styling.
  WidgetUtil.onBlur(this, _labelElement);  
}

@Override
public void onFocus(FocusEvent event) 
{
  _hasFocus = true;
  WidgetUtil.onFocus(this, _labelElement, true, true); 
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
  // Disabling focus uses a tab index of -2, not -1.
  setTabIndex(enabled ? 0 : -2);
}

@Override
public Element getFocusableElement()
{
  return _inputElement;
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
public String getDragText()
{
  return _dragText;
}
}
