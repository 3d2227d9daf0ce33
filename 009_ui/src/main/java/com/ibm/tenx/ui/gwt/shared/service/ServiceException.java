package com.ibm.tenx.ui.gwt.shared.service;

import java.io.Serializable;

/**
 * Carries a type code and an authentication flag so the caller can tell an expired session from a
 * general failure.
 */
public class ServiceException extends Exception implements Serializable
{
  public static final int NOT_INITIALIZED = 0;
  public static final int SESSION_EXPIRED = 1;
  public static final int SYNCHRONIZATION_ERROR = 2;
  public static final int SYSTEM_ERROR = 3;

  /**
   * Stays -1 when built with the no-argument constructor, which getTypeName reports as
   * SYSTEM_ERROR.
   */
  private int _type = -1;

  private Boolean _authenticated;

  private String    _shortMessage;

  /**
   * Needed by serialization frameworks that build the object before filling its fields.
   */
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

  public int getType()
  {
    return _type;
  }
  
  /**
   * Any code outside 0 to 2, including -1, maps to "SYSTEM_ERROR".
   */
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
  
  /**
   * Boxed, so this returns null when the no-argument constructor was used.
   */
  public Boolean isAuthenticated()
  {
    return _authenticated;
  }
  
  public String getShortMessage()
  {
    return _shortMessage;
  }
}
