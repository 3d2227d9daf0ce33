/*
 * Registers a HashMapProperty named "rowStyles" whose fromJSON always throws instead of decoding a
 * value.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * The styles to apply to table rows.
 */
class RowStylesProperty extends HashMapProperty {

  RowStylesProperty() {
    super("rowStyles");
  }

  /**
   * Overrides the inherited decoding, so any JSON value passed here raises an exception.
   */
  @Override
  public Value fromJSON(Object jsonValue) {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }

}
