/*
 * Declares the property named "state" and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class WindowStateProperty extends Property
{
  WindowStateProperty()
  {
    super("state");
  }
}
