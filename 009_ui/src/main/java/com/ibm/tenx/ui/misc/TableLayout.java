package com.ibm.tenx.ui.misc;

/**
 * Specifies layout type for tables and grids.
 */
public enum TableLayout {

  /**
   * Column width dynamically adjusted based on data.
   */
  AUTO,

  /**
   * Column width defined by width.
   */
  FIXED
}
