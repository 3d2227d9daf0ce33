package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.Map;

/**
 * Tracks a component's value against a baseline so only changes are sent back.
 */
public interface Updatable {

  /**
   * Returns the value held in the component.
   */
  public Object getCurrentValue();

  /**
   * Restores the value for the component.  The value should be of the same type that is returned
   * from getCurrentValue().  The meaning of the value is defined by the implementing class.
   * For example a TextField might define it as a String, whereas a Chart might define it as
   * a complicated structure including zoom, position of chart, etc.
   * @param value  The value to restore to the component.
   */
  public void restoreValue(Object value);

  /**
   * Returns the initial value of a property.
   * @param property  The property whose initial value is to be returned
   * @return The original value of the property
   */
  public Object getOriginalValue(Property property);

  /**
   * Sets the original value of a property.
   * @param property  The property whose original value is to be set
   * @param value  The original value to set for the property
   */
  public void setOriginalValue(Property property, Value value);

  /**
   * Returns the properties that have changed since the creation of the component.
   * The map returned is a map of key-value pairs where the Property key is mapped to a
   * new Value.  The map is mutable, and a user of this property is welcome to make any
   * changes to the returned value. 
   * @return An updatable map of the properties changed on a component
   */
  public Map<Property, Value> getUpdatedProperties();
  
  /**
   * Returns true if a valueChanged event should be fired on focus lost.
   */
  public boolean fireValueChangedOnFocusLost();

  /**
   * Returns true if a valueChanged event should be fired on focus lost if the value is null.
   */
  public boolean fireValueChangedOnFocusLostIfNull();
}
