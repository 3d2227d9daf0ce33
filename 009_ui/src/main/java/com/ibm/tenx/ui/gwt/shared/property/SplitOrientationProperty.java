/*
 * Declares the "splitOrientation" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class SplitOrientationProperty extends Property
{
  SplitOrientationProperty()
  {
    super("splitOrientation");
  }
}
