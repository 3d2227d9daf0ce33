/*
 * Declares the "verticalAlignment" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class VerticalAlignmentProperty extends Property
{
  VerticalAlignmentProperty()
  {
    super("verticalAlignment");
  }
}
