/*
 * Property fixed to the name "direction", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class DirectionProperty extends Property
{
  DirectionProperty()
  {
    super("direction");
  }
}
