/*
 * Property fixed to the name "inputType", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class InputTypeProperty extends Property
{
  InputTypeProperty()
  {
    super("inputType");
  }
}
