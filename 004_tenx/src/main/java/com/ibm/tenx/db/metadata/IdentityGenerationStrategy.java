package com.ibm.tenx.db.metadata;

/**
 * Identity generation strategies
 * 
 */
public enum IdentityGenerationStrategy {
  /**
   * Strategies for generating identity values.
   */
  AUTO, IDENTITY, SEQUENCE, TABLE;
}
