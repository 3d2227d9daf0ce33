/*
 * Carries a failure to the client as four things: a numeric type code, a short message, a
 * description (used as the exception message) and whether the user was authenticated. The
 * four-argument constructor sets these directly. The String constructor rebuilds them from a
 * response body, parsing JSON when it can and mapping the type name back to its code through
 * getTypeName.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.google.gwt.json.client.JSONObject;
import com.ibm.tenx.ui.gwt.client.JSONUtil;

import java.io.Serializable;

public class ServiceException extends Exception implements Serializable
{
  public static final int NOT_INITIALIZED = 0;
  public static final int SESSION_EXPIRED = 1;
  public static final int SYNCHRONIZATION_ERROR = 2;
  public static final int SYSTEM_ERROR = 3;

  /**
   * Starts at -1, which the no-argument constructor leaves in place; getTypeName reports any code
   * outside 0 to 2, including -1, as SYSTEM_ERROR.
   */
  private int _type = -1;

  private Boolean _authenticated;

  private String    _shortMessage;

  @SuppressWarnings("unused")
  protected ServiceException()
  {
  }
  
  public ServiceException(String shortMessage, String description, int type, boolean authenticated)
  {
    super(description);
    this._shortMessage = shortMessage;
    this._type = type;
    this._authenticated = authenticated;
  }

  /**
   * Browser side: built from the body of a failed request. The server writes its errors as JSON
   * (error, type, description and, when known, authenticated); any other body becomes the message
   * of a system error.
   */
  public ServiceException(String response)
  {
    // The super call must come first, so the description comes from a static helper that parses
    // the response separately from the parse on the next line.
    super(getDescription(response));
    JSONObject json = JSONUtil.toJSONObject(response);
    if (json == null)
    {
      _type = SYSTEM_ERROR;
      _authenticated = Boolean.TRUE;
    }
    else
    {
      _shortMessage = JSONUtil.toString(json.get("error"));
      String typeName = JSONUtil.toString(json.get("type"));
      // Tries each code in order, storing it before comparing names, and stops at the first match.
      // For example, "SESSION_EXPIRED" stops at 1, while an unknown or missing name runs to the
      // end and leaves SYSTEM_ERROR (3).
      for (int type = NOT_INITIALIZED; type <= SYSTEM_ERROR; type++)
      {
        _type = type;
        if (getTypeName().equals(typeName))
        {
          break;
        }
      }
      // unknown unless the server says otherwise
      _authenticated = json.get("authenticated") == null || JSONUtil.toBoolean(json.get("authenticated"));
    }
  }

  /**
   * Returns the whole response unchanged when it is not JSON; otherwise it returns the JSON
   * "description" field.
   */
  private static String getDescription(String response)
  {
    JSONObject json = JSONUtil.toJSONObject(response);
    return json == null ? response : JSONUtil.toString(json.get("description"));
  }

  public int getType()
  {
    return _type;
  }
  
  public String getTypeName()
  {
    switch (_type)
    {
      case ServiceException.NOT_INITIALIZED:
        return "NOT_INITIALIZED";
      case ServiceException.SESSION_EXPIRED:
        return "SESSION_EXPIRED";
      case ServiceException.SYNCHRONIZATION_ERROR:
        return "SYNCHRONIZATION_ERROR";
      default:
        return "SYSTEM_ERROR";
    }
  }
  
  public Boolean isAuthenticated()
  {
    return _authenticated;
  }
  
  public String getShortMessage()
  {
    return _shortMessage;
  }
}
