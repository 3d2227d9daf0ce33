/*
 * Declares the "textLocation" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class TextLocationProperty extends Property
{
  TextLocationProperty()
  {
    super("textLocation");
  }
}
