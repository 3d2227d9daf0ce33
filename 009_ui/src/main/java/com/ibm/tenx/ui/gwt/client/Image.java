/*
 * Provides an image component whose URL and alternative text come from properties, with the alt
 * text also kept as the drag text. The click handler is added the first time ACTION_PERFORMED is
 * enabled. After that, each click fires an action only while EventSupport reports that event
 * enabled. It holds no children.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.UriUtils;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Image extends com.google.gwt.user.client.ui.Image implements IComponent, ClickHandler,
    HasDragText {
  /**
   * Records which event types are enabled and whether their handlers have been added.
   */
  private EventSupport _eventSupport = new EventSupport();

  private String _dragText;

  Image(ComponentValues values) {
  }

  Image(String url) {
    super(url);
  }

  public String getID() {
    return getElement().getId();
  }

  public void set(Property property, Value value) {
    // The alt text is stored as the drag text and is still passed to WidgetUtil below, because
    // this branch does not return.
    if (property == Property.ALTERNATIVE_TEXT) {
      _dragText = ValueUtil.getString(value);
    }

    if (property == Property.URL) {
      setUrl(UriUtils.fromString(ValueUtil.getString(value)));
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

  public void onClick(ClickEvent event) {
    // Disabling the event does not remove the click handler, so this check is what stops actions.
    if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED)) {
      WidgetUtil.fireActionPerformed(this);
    }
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

  public void setEventEnabled(EventType eventType, boolean enabled) {
    // Adds the click handler only when EventSupport reports none added for ACTION_PERFORMED.
    // setEventEnabled below then records the new state.
    if (eventType == EventType.ACTION_PERFORMED && enabled
        && !_eventSupport.handlersAdded(EventType.ACTION_PERFORMED)) {
      addClickHandler(this);
    }
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  public boolean isEnabled(EventType eventType) {
    return _eventSupport.isEnabled(eventType);
  }

  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  public String getDragText() {
    return _dragText;
  }
}
