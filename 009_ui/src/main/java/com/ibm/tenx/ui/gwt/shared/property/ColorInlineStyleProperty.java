/*
 * Inline style property for a colour entry; the caller supplies its name.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class ColorInlineStyleProperty extends Property implements InlineStyleProperty
{
  ColorInlineStyleProperty(String name)
  {
    super(name);
  }
}
