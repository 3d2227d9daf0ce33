/*
 * Enumerates mapping kinds: basic, derived, unmapped and four relationship cardinalities.
 */
package com.ibm.tenx.db.metadata;

/**
 * Mapping types
 * 
 */
public enum MappingType {
  BASIC, DERIVED, ONE_TO_MANY, MANY_TO_ONE, MANY_TO_MANY, ONE_TO_ONE, UNMAPPED;
}
