/*
 * Property whose name the caller supplies, adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class FormatProperty extends Property
{
  FormatProperty(String name)
  {
    super(name);
  }
}
