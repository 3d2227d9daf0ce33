/*
 * Inline style property fixed to the CSS name "position".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class PositionInlineStyleProperty extends Property implements InlineStyleProperty
{
  PositionInlineStyleProperty()
  {
    super("position");
  }
}
