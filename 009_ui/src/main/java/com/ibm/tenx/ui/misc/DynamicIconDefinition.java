package com.ibm.tenx.ui.misc;

/**
 * Indicates an icon whose URL contains a parameter dependent on the component
 * state.
 */
public class DynamicIconDefinition extends IconDefinition {
  /**
   * Private and called by nothing shown, so no instance can be created from outside this class.
   */
  private DynamicIconDefinition(String name, String... fileNames) {
    super(name, fileNames);
  }
}
