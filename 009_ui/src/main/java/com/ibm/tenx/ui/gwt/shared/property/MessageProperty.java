/*
 * Property whose name the caller supplies, adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class MessageProperty extends Property
{
  MessageProperty(String name)
  {
    super(name);
  }
}
