/*
 * Inline style property whose values get IntegerProperty's integer conversion.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class IntegerInlineStyleProperty extends IntegerProperty implements InlineStyleProperty
{
  IntegerInlineStyleProperty(String name)
  {
    super(name);
  }
}
