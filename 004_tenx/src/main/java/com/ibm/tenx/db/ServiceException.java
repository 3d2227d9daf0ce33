/*
 * Exception that carries a numeric error code, set after the base class stores the reason.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseException;

public class ServiceException extends BaseException
{
  public ServiceException(int errorCode, Object reason)
  {
    super(reason);
    setErrorCode(errorCode);
  }
}
