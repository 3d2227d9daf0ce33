/*
 * Wraps a GWT DialogBox, shown with a glass overlay and animation, as a component that holds a
 * single content component. The TITLE property sets the caption, HEIGHT and WIDTH are dropped, and
 * any other property goes to WidgetUtil. Indexed property changes throw.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

public class Dialog extends DialogBox implements IComponent {

  /**
   * The values are not read here.
   */
  public Dialog(ComponentValues values) {
    setGlassEnabled(true);
    setAnimationEnabled(true);
  }

  public void set(Property property, Value value) {
    // Properties are compared by identity, so only the shared Property constants match.
    if (property == Property.TITLE) {
      setText(ValueUtil.getString(value));
    } else if (property == Property.HEIGHT) {
      // ignored
    } else if (property == Property.WIDTH) {
      // ignored
    } else {
      WidgetUtil.set(this, property, value);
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

  public void put(Property property, String name, Value value) {
    WidgetUtil.put(this, property, name, value);
  }

  public void remove(Property property, String name) {
    WidgetUtil.remove(this, property, name);
  }

  public void setEventEnabled(EventType type, boolean enabled) {
    // ignored
  }

  public boolean isEnabled(EventType type) {
    // there are no interesting dialog events to send now
    return false;
  }

  public List<IComponent> getComponents() {
    return getComponents(false);
  }

  /**
   * Returns null when there is no content; otherwise a list with the content first, followed by
   * its descendants when recursive. The content must implement IComponent or the cast fails.
   */
  public List<IComponent> getComponents(boolean recursive) {
    IComponent component = (IComponent) getWidget();
    if (component == null) {
      return null;
    }

    List<IComponent> ret = new ArrayList<IComponent>();
    ret.add(component);

    if (recursive) {
      List<IComponent> recurse = component.getComponents(true);
      if (recurse != null) {
        ret.addAll(recurse);
      }
    }

    return ret;
  }

  /**
   * The index is ignored: the new component replaces any current content, since a dialog holds a
   * single widget.
   */
  public void add(IComponent component, int index) {
    setWidget((Widget) component);
  }

  public void remove(String id) {
    WidgetUtil.remove(this, id);
  }

  public String getID() {
    return this.getElement().getId();
  }
}
