/*
 * Shows an icon in one of two ways: as a live component, which is a flow panel whose text is the
 * glyph character, or as static markup built by toHTML. Setting ICON_REFERENCE replaces the text,
 * and other properties go to WidgetUtil. The icon holds no children and reports every event type
 * disabled, but mouse-over handlers can still be registered on its DOM element.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Icon extends com.google.gwt.user.client.ui.FlowPanel implements IComponent,
    HasMouseOverHandlers {

  Icon(ComponentValues values) {
    // a glyph icon shows its character (ICON_REFERENCE) in the glyph font its style names
    setGlyph(values.getString(Property.ICON_REFERENCE));
  }

  private void setGlyph(String glyph) {
    // A null glyph leaves the existing text in place, so setting ICON_REFERENCE to null does not
    // empty the icon.
    if (glyph != null) {
      getElement().setInnerText(glyph);
    }
  }

  public String getID() {
    return getElement().getId();
  }

  public void set(Property property, Value value) {
    if (property == Property.ICON_REFERENCE) {
      setGlyph(ValueUtil.getString(value));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  public List<IComponent> getComponents() {
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recursive) {
    return null;
  }

  public void add(IComponent component, int index) {
    throw new UnsupportedOperationException();
  }

  public void remove(String id) {
    throw new UnsupportedOperationException();
  }

  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  public void setEventEnabled(EventType eventType, boolean enabled) {
    // events are not supported on icons
  }

  public boolean isEnabled(EventType eventType) {
    return false;
  }

  /**
   * Builds markup for an icon value. A string value, or an ICON or GLYPHICON component, becomes a
   * presentation div with the style as its class and any glyph as escaped text. Other component
   * values go to DynamicIcon. Any value that is not a StringValue is cast to ComponentValues.
   * Example: StringValue "star" yields <div role="presentation" class="star"></div>.
   */
  static String toHTML(Value value) {
    StringBuffer html = new StringBuffer();

    if (value instanceof StringValue || ((ComponentValues) value).getType() == ComponentType.ICON
        || ((ComponentValues) value).getType() == ComponentType.GLYPHICON) {
      // string value means we have an icon style type of value
      String style = null;
      if (value instanceof StringValue) {
        style = ((StringValue) value).get();
      } else {
        style = ((ComponentValues) value).getString(Property.STYLE);
      }

      html.append("<div role=\"presentation\" class=\"");
      // String.valueOf turns a missing style into the text "null" instead of failing. Escaping
      // keeps quotes or angle brackets in the style from ending the attribute.
      html.append(SafeHtmlUtils.htmlEscape(String.valueOf(style)));
      html.append("\">");
      // a glyph icon's character is its content
      if (value instanceof ComponentValues
          && ((ComponentValues) value).getString(Property.ICON_REFERENCE) != null) {
        html.append(SafeHtmlUtils.htmlEscape(((ComponentValues) value).getString(Property.ICON_REFERENCE)));
      }
      html.append("</div>");
    } else {
      html.append(DynamicIcon.getHTML((ComponentValues) value));
    }

    return html.toString();
  }

  public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
    // Registered as a DOM handler, so mouse-over events on the icon's element reach the handler.
    return addDomHandler(handler, MouseOverEvent.getType());
  }
}
