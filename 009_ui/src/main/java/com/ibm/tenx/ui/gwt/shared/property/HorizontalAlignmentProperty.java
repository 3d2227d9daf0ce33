/*
 * Property fixed to the name "horizontalAlignment", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class HorizontalAlignmentProperty extends Property
{
  HorizontalAlignmentProperty()
  {
    super("horizontalAlignment");
  }
}
