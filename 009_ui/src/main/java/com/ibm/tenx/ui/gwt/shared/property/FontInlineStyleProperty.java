/*
 * Inline style property fixed to the CSS name "font"; it keeps Property's toValue and overrides
 * fromJSON to throw a BaseRuntimeException.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class FontInlineStyleProperty extends Property implements InlineStyleProperty
{
  FontInlineStyleProperty()
  {
    super("font");
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
