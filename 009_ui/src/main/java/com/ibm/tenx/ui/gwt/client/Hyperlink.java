/*
 * Provides an anchor component that keeps its URL in a field, so disabling the link can remove the
 * href and enabling it can put it back. Focus and blur events update a focus flag and notify
 * WidgetUtil, and the Focusable methods go through GWT focus and tab index. It holds no children:
 * child methods return null, and add, remove by id and indexed property calls throw.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

/**
 * Rendered as an HTML <code>a</code> tag with an href attribute.
 */
class Hyperlink extends Anchor implements IComponent, FocusHandler, BlurHandler, Focusable {
  /**
   * Set by onFocus and cleared by onBlur. hasFocus reads this flag instead of querying the DOM.
   */
  private boolean _hasFocus;

  /**
   * The last URL requested, kept even while the link is disabled.
   */
  private String _href;

  Hyperlink(ComponentValues values) {
    super();

    addFocusHandler(this);
    addBlurHandler(this);
  }

  public void set(Property property, Value value) {
    if (property == Property.TARGET) {
      setTarget(ValueUtil.getString(value));
    } else if (property == Property.URL) {
      setHref(ValueUtil.getString(value));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  @Override
  public void setHref(String href) {
    // While disabled, the URL is only stored, so the element gets no href.
    if (isEnabled()) {
      super.setHref(href);
    }
    // need to store href even if not enabled so we can later enable it
    _href = href;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Acts only on a real change, so repeating the current state leaves the href alone. Example:
    // setHref("x") while disabled stores x, and setEnabled(true) then writes href="x".
    if (isEnabled() != enabled) {
      super.setEnabled(enabled);
      // set href to link when enabled and remove when disabled
      if (enabled && _href != null) {
        getElement().setAttribute("href", _href);
      } else {
        // Reached when disabling, or when enabling with no stored URL. In both cases the link ends
        // up with no href.
        getElement().removeAttribute("href");
      }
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

  public String getID() {
    return getElement().getId();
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
    // not needed
  }

  public boolean isEnabled(EventType eventType) {
    // not needed
    return false;
  }

  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  public boolean hasFocus() {
    return _hasFocus;
  }

  public void setFocus() {
    setFocus(true);
  }

  public void removeFocus() {
    setFocus(false);
  }

  public void onBlur(BlurEvent event) {
    _hasFocus = false;
    WidgetUtil.onBlur(this);
  }

  public void onFocus(FocusEvent event) {
    _hasFocus = true;
    WidgetUtil.onFocus(this);
  }

  @Override
  public boolean canReceiveFocusRightNow() {
    return WidgetUtil.canReceiveFocusRightNow(this);
  }

  @Override
  public void setFocusEnabled(boolean enabled) {
    // a negative tab index keeps the link out of the tab order
    setTabIndex(enabled ? 0 : -2);
  }

  @Override
  public Element getFocusableElement() {
    return getElement();
  }
}
