package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.List;

/**
 * Helpers for working with components in place.
 */
public class ComponentUtil
{
  private ComponentUtil()
  {
  }

  /**
   * Puts the replacement where the component is in its parent, keeping its position.
   * 
   * @throws BaseRuntimeException if the component has no parent.
   */
  public static void replace(Component component, Component replacement)
  {
    Component parent = component.getParent();
    if (parent == null)
    {
      throw new BaseRuntimeException(component + " has no parent!");
    }

    // A panel does the replacing itself.
    if (parent instanceof Panel)
    {
      ((Panel)parent).replace(component, replacement);
    }
    else if (parent.get(Property.COMPONENT) == component)
    {
      // A parent holding a single component under COMPONENT gets the replacement in that slot.
      parent.set(Property.COMPONENT, replacement);
    }
    else
    {
      List<?> components = parent.getList(Property.COMPONENTS);
      // A parent without a component list counts as not holding the component.
      int index = components == null ? -1 : components.indexOf(component);
      if (index == -1)
      {
        throw new BaseRuntimeException(component + " not a current child of " + parent + "!");
      }
      // Removing first and inserting at the saved index keeps the position: replacing b in [a, b,
      // c] gives [a, c], then [a, x, c].
      parent.removeElement(Property.COMPONENTS, component);
      parent.addElement(Property.COMPONENTS, replacement, index);
    }
  }
}
