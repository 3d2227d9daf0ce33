/*
 * Declares the "style" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class StyleProperty extends Property
{
  StyleProperty()
  {
    super("style");
  }
}
