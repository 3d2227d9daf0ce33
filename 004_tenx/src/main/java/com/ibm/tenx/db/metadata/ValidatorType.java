package com.ibm.tenx.db.metadata;

/**
 * Validator type.
 */
public enum ValidatorType
{
  /** Validation implemented with a custom Java class. */
  CUSTOM,

  /** Validation implemented with an expression. */
  EXPRESSION,

  /** Validation implemented with a regular expression. */
  REGULAR_EXPRESSION,
}
