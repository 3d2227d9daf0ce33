/*
 * Inline style property fixed to the CSS name "cursor".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class CursorInlineStyleProperty extends Property implements InlineStyleProperty
{
  CursorInlineStyleProperty()
  {
    super("cursor");
  }
}
