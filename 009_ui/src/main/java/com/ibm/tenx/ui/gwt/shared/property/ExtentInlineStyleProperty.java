/*
 * Inline style variant of ExtentProperty that keeps its whole-number "px" or "%" conversion.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class ExtentInlineStyleProperty extends ExtentProperty implements InlineStyleProperty
{
  ExtentInlineStyleProperty(String name)
  {
    super(name);
  }
}
