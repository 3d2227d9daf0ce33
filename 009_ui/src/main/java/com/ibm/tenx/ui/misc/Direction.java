package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

/**
 * Cardinal directions, plus text-direction relative leading and trailing
 */
public enum Direction implements Serializable, ComponentProperty
{
  NORTH, SOUTH, EAST, WEST, LEADING, TRAILING;

  @Override
  public Value toValue()
  {
    // The constant name is sent as the value.
    return new StringValue(name());
  }
  
  /**
   * Resolves {@link #LEADING} and {@link #TRAILING} based on the {@link TextDirection} of the 
   * {@link Component}
   * 
   * @param c the {@link Component}
   * @return any directon other than {@link #LEADING} or {@link #TRAILING} will be returned as is,
   *         {@link #LEADING} and {@link #TRAILING} will be resolved to {@link #EAST} or 
   *         {@link #WEST} based on the {@link TextDirection} of the {@link Component}
   */
  public Direction resolve(Component c)
  {
    return resolve(c.getTextDirection());
  }
  
  /**
   * Resolves {@link #LEADING} and {@link #TRAILING} based on the {@link TextDirection}
   * @param direction the {@link TextDirection}
   * @return any directon other than {@link #LEADING} or {@link #TRAILING} will be returned as is,
   *         {@link #LEADING} and {@link #TRAILING} will be resolved to {@link #EAST} or 
   *         {@link #WEST} based on the given {@link TextDirection}
   */
  public Direction resolve(TextDirection direction)
  {
    switch (this)
    {
      case LEADING:
        // With left-to-right text, or any direction other than RTL, leading resolves to WEST and
        // trailing resolves to EAST. RTL swaps the two.
        return direction == TextDirection.RTL ? EAST : WEST;
      case TRAILING:
        return direction == TextDirection.RTL ? WEST : EAST;
      default:
        return this;
    }
  }
}
