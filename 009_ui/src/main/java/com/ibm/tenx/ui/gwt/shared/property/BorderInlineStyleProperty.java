/*
 * Inline style property for a border entry; the caller supplies its name.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class BorderInlineStyleProperty extends Property implements InlineStyleProperty
{
  BorderInlineStyleProperty(String name)
  {
    super(name);
  }
}
