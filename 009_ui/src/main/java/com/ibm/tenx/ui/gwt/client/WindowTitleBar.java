/*
 * Serves as a DialogBox caption: an HTML label showing the TITLE property, then an optional
 * controls component built from the COMPONENT property. Every mouse handler the dialog registers
 * is attached to the label alone, so these events fire only from the title text, never from the
 * controls. The text and HTML accessors also act on the label only.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class WindowTitleBar extends FlowPanel implements DialogBox.Caption
  {
  private HTML _label;
  private IComponent _controls;

  WindowTitleBar(ComponentValues values)
    {
    setStyleName("WINDOW_TITLE_BAR");
    
    _label = new HTML(values.getString(Property.TITLE));
    _label.setStyleName("WINDOW_TITLE");
    add(_label);

    // The controls are created only when the values hold a nested component; otherwise getControls
    // returns null.
    ComponentValues titleBarControls = (ComponentValues)values.getValue(Property.COMPONENT);
    if (titleBarControls != null)
      {
      _controls = ComponentFactory.getInstance().createIComponent(titleBarControls);
      add((Widget)_controls);
      }
    }
  
  IComponent getControls()
    {
    return _controls;
    }
  
  /**
   * Registering on the label rather than the whole panel keeps clicks on the controls from
   * reaching the caption's mouse handlers.
   */
  @Override
  public HandlerRegistration addMouseDownHandler(MouseDownHandler handler)
    {
    return _label.addMouseDownHandler(handler);
    }

  @Override
  public HandlerRegistration addMouseUpHandler(MouseUpHandler handler)
    {
    return _label.addMouseUpHandler(handler);
    }

  @Override
  public HandlerRegistration addMouseOutHandler(MouseOutHandler handler)
    {
    return _label.addMouseOutHandler(handler);
    }

  @Override
  public HandlerRegistration addMouseOverHandler(MouseOverHandler handler)
    {
    return _label.addMouseOverHandler(handler);
    }

  @Override
  public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler)
    {
    return _label.addMouseMoveHandler(handler);
    }

  @Override
  public HandlerRegistration addMouseWheelHandler(MouseWheelHandler handler)
    {
    return _label.addMouseWheelHandler(handler);
    }

  /**
   * Reads and writes only the label, so the controls are left untouched.
   */
  @Override
  public String getHTML()
    {
    return _label.getHTML();
    }

  @Override
  public void setHTML(String html)
    {
    _label.setHTML(html);
    }

  @Override
  public String getText()
    {
    return _label.getText();
    }

  @Override
  public void setText(String text)
    {
    _label.setText(text);
    }

  @Override
  public void setHTML(SafeHtml html)
    {
    _label.setHTML(html);
    }
  }
