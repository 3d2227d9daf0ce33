/*
 * Inline style property fixed to the CSS name "display".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class DisplayInlineStyleProperty extends Property implements InlineStyleProperty
{
  DisplayInlineStyleProperty()
  {
    super("display");
  }
}
