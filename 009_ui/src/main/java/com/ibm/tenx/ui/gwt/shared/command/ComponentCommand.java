/*
 * Base for commands sent to a component: ComponentUpdate carries the id, property and value, and
 * this class adds a component reference. That reference is transient, so serialization drops it;
 * CommandManager then finds the target by id.
 */
package com.ibm.tenx.ui.gwt.shared.command;

import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public abstract class ComponentCommand extends ComponentUpdate
{
  private transient IComponent _component;
  
  protected ComponentCommand()
  {
    super(null, null, null);
  }
  
  protected ComponentCommand(Property property, Value value)
  {
    super(null, property, value);
  }
  
  public void setComponent(IComponent component)
  {
    _component = component;
  }
  
  public IComponent getComponent()
  {
    return _component;
  }
}
