package com.ibm.tenx.ws.client.http;

/**
 * A cookie (name and value) sent with a request or received in a Set-Cookie response header.
 */
public class Cookie {
  /**
   * The cookie name.
   */
  private String _name;

  /**
   * The cookie value.
   */
  private String _value;

  /**
   * Create a new cookie.
   * @param name The cookie name.
   * @param value The cookie value.
   */
  public Cookie(String name, String value) {
    _name = name;
    _value = value;
  }

  /**
   * Get the cookie name.
   * @return The cookie name.
   */
  public String getName() {
    return _name;
  }

  /**
   * Get the cookie value.
   * @return The cookie value.
   */
  public String getValue() {
    return _value;
  }

  /**
   * Print the cookie as it is sent in a Cookie header.
   */
  @Override
  public String toString() {
    // Neither part is quoted or encoded, so both must already be valid in a Cookie header.
    return _name + "=" + _value;
  }
}
