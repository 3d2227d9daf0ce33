package com.ibm.tenx.ui.misc;

/**
 * Indicates how to animate an effect.
 */
public enum EffectTechnique {
  /**
   * Listed order is the ordinal order, so reordering changes any ordinal-based use.
   */
  DEFAULT, JAVASCRIPT, TRANSLATE, TRANSLATE_3D
}
