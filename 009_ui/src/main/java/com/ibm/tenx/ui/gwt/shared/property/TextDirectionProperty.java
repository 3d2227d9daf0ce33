/*
 * Declares the "textDirection" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class TextDirectionProperty extends Property
{
  TextDirectionProperty()
  {
    super("textDirection");
  }
}
