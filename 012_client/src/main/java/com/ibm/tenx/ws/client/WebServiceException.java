/*
 * Unchecked exception carrying an HTTP-style error code and a reason. The code-only constructor
 * derives its message from getDescription, so 404 gives "Not found". Constructors taking only a
 * cause or a reason leave the code at its default of 0.
 */
package com.ibm.tenx.ws.client;

import java.net.HttpURLConnection;

public class WebServiceException extends RuntimeException
{
  public int _errorCode;
  
  public WebServiceException(int errorCode)
  {
    this(errorCode, getDescription(errorCode));
  }
  
  public WebServiceException(Throwable e)
  {   
    super(e);
  }
  
  public WebServiceException(int errorCode, String reason)
  {
    super(reason);
    _errorCode = errorCode;
  }
  
  public WebServiceException(int errorCode, String reason, Throwable cause)
  {
    super(reason, cause);
    _errorCode = errorCode;
  }
  
  public int getErrorCode()
  {
    return _errorCode;
  }
  
  public WebServiceException(String reason)
  {
    super(reason);
  }
  
  /**
   * Maps four HTTP status codes to short text; any other code, such as 500, falls through to the
   * generic message.
   */
  private static String getDescription(int errorCode)
  {
    switch(errorCode)
    {
      case HttpURLConnection.HTTP_BAD_REQUEST:
          return "Bad request";
      case HttpURLConnection.HTTP_NOT_FOUND:
          return "Not found";
      case HttpURLConnection.HTTP_FORBIDDEN:
          return "Forbidden";
      case HttpURLConnection.HTTP_UNAUTHORIZED:
          return "Unauthorized";
      default:
        return "A sytem error has occured";
    }
  }
}
