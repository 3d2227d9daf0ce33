/*
 * Declares the "valueChangedMode" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class ValueChangedModeProperty extends Property
{
  ValueChangedModeProperty()
  {
    super("valueChangedMode");
  }
}
