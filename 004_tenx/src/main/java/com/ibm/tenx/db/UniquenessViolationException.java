/*
 * Validation exception for uniqueness violations, built from a reason and, optionally, an
 * underlying cause passed to the base class.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.ValidationException;

public class UniquenessViolationException extends ValidationException
{

  public UniquenessViolationException(Object reason)
	{
    super(reason);
	}

  public UniquenessViolationException(Object reason, Throwable cause)
  {
    super(reason, cause);
  }
}
