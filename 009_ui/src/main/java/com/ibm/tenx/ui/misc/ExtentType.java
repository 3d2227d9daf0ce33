package com.ibm.tenx.ui.misc;

/**
 * Enumeration of available extent types.
 */
public enum ExtentType {
  /**
   * Use available space or size components based on content.
   */
  AUTO,

  /**
   * Use fixed pixels (same as <code>px</code>).
   */
  PIXELS,

  /**
   * Use percentages (same as <code>%</code>).
   */
  PERCENT,
}
