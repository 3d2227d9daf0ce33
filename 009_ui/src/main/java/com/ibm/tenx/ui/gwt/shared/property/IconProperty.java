/*
 * ComponentProperty under a name the caller chooses, so fromJSON also throws.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class IconProperty extends ComponentProperty
{
  IconProperty(String name)
  {
    super(name);
  }
}
