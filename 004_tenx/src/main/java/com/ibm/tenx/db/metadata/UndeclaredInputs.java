package com.ibm.tenx.db.metadata;

/**
 * Specifies how undeclared runtime inputs should be handled.
 */
public enum UndeclaredInputs
{
  /** Discard any undeclared inputs. */
  IGNORE,

  /** Discard any undeclared inputs, process any declared inputs. */
  PROCESS_IGNORE,

  /** Return an error if any undeclared inputs, process any declared inputs. */
  PROCESS_THROW,

  /** Return an error if any undeclared inputs. */
  THROW
}
