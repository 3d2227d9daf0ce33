package com.ibm.tenx.core.http;

/**
 * Content types (with character set) written by the platform's servlets.
 */
public enum ContentType
{
  JSON("application/json; charset=UTF-8");

  private String _type;

  ContentType(String type)
  {
    _type = type;
  }

  /**
   * @return the value for the Content-Type header
   */
  public String getType()
  {
    return _type;
  }
}
