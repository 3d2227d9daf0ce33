/*
 * Property fixed to the name "orientation", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class OrientationProperty extends Property
{
  OrientationProperty()
  {
    super("orientation");
  }
}
