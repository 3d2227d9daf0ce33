package com.ibm.tenx.ws.client;

/**
 * The kinds of relationships that entities can have.
 * 
 *
 */
public enum Relationship
{
  /**
   * The mapping an entity reports decides whether a nested element is read as a collection or a
   * single object.
   */
  BASIC,
  DERIVED,
  ONE_TO_MANY,
  MANY_TO_ONE,
  MANY_TO_MANY,
  ONE_TO_ONE, 
  UNMAPPED;
}
