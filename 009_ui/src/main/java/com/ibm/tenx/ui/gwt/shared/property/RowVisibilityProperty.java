/*
 * Registers a HashMapProperty named "rowVisibility"; its fromJSON never decodes input.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class RowVisibilityProperty extends HashMapProperty {

  RowVisibilityProperty() {
    super("rowVisibility");
  }

  /**
   * Replaces HashMapProperty decoding; every call throws BaseRuntimeException.
   */
  @Override
  public Value fromJSON(Object jsonValue) {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }

}
