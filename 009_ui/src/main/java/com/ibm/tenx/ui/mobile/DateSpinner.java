/*
 * Date field editor backed by a client-side DATE_SPINNER component. The value is kept in the
 * component's VALUE property, and VALUE_CHANGED events from the client become value-changed
 * notifications to registered listeners. Required and placeholder settings are accepted but have
 * no effect.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.Date;

public class DateSpinner extends Component implements FieldEditor<Date>, HasValueListeners {

  public DateSpinner() {
    setStyle(DateSpinner.class.getSimpleName());
    // A subclass keeps the base style and also gets its own class name as a style.
    if (getClass() != DateSpinner.class) {
      addStyle(getClass().getSimpleName());
    }
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.DATE_SPINNER;
  }

  @Override
  public void setValue(Date value) {
    set(Property.VALUE, value);
  }

  @Override
  public Date getValue() throws ValidationException {
    return (Date) get(Property.VALUE);
  }

  @Override
  public Component getComponent() {
    return this;
  }

  /**
   * Ignored, so this editor never enforces a value by itself.
   */
  @Override
  public void setRequired(boolean required) {
    // do nothing
  }

  @Override
  public void setPlaceholder(Object placeholder) {
    // do nothing
  }

  @Override
  public void addValueListener(ValueListener l) {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void fireEvent(ComponentEvent e) {

    // VALUE_CHANGED is handled here so listeners added through addValueListener are notified;
    // every other event type gets the superclass handling.
    switch (e.getType()) {

    case VALUE_CHANGED:
      this.fireValueChanged();
      break;

    default:
      super.fireEvent(e);
      break;
    }
  }
}
