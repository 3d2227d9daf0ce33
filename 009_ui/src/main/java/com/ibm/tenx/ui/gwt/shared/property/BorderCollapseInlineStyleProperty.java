/*
 * Inline style property fixed to the CSS name "border-collapse".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class BorderCollapseInlineStyleProperty extends Property implements InlineStyleProperty
{
  BorderCollapseInlineStyleProperty()
  {
    super("border-collapse");
  }
}
