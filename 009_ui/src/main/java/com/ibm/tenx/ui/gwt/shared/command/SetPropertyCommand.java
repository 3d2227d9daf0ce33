package com.ibm.tenx.ui.gwt.shared.command;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Sets one property value on a component, after the given delay. CommandManager applies it at once
 * for a delay of zero or less, and through a timer otherwise.
 */
public class SetPropertyCommand extends ComponentCommand
{
  private long _delay;
  
  private SetPropertyCommand()
  {
    super();
  }
  
  public SetPropertyCommand(Property property, Value value, long delay)
  {
    super(property, value);
    
    _delay = delay;
  }
  
  public long getDelay()
  {
    return _delay;
  }
  
  public String toString()
  {
    return "SetPropertyCommand(" + getId() + ")";
  }
}
