/*
 * Inline style property fixed to the CSS name "border-spacing".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class BorderSpacingInlineStyleProperty extends Property implements InlineStyleProperty
{
  BorderSpacingInlineStyleProperty()
  {
    super("border-spacing");
  }
}
