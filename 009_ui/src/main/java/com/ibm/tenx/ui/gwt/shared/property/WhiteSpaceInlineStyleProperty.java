/*
 * The CSS "white-space" property, marked as an inline style through InlineStyleProperty and
 * otherwise a plain Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class WhiteSpaceInlineStyleProperty extends Property implements InlineStyleProperty
{
  WhiteSpaceInlineStyleProperty()
  {
    super("white-space");
  }
}
