package com.ibm.tenx.db.metadata;

/**
 * Identity generator types
 * 
 */
public enum IdentityGeneratorType {
  /**
   * Kinds of identity generator.
   */
  CUSTOM, NATIVE, SEQUENCE_TABLE;
}
