package com.ibm.tenx.ws.client.http;

/**
 * A key/value pair of an HTTP header.
 */
public class HttpHeaderValue implements Comparable<HttpHeaderValue> {
  /**
   * The header name.
   */
  private String _name;
  
  /**
   * The header value.
   */
  private String _value;

  /**
   * Create a new header value.
   * @param header The header.
   * @param value The header value.
   */
  public HttpHeaderValue(HttpHeader header, String value) {
    // The header's name is copied once here, so the value keeps that name even if it is later
    // compared or printed on its own.
    this(header.getName(), value);
  }

  /**
   * Create a new header value.
   * @param name The header name.
   * @param value The header value.
   */
  public HttpHeaderValue(String name, String value) {
    _name = name;
    _value = value;
  }
  
  /**
   * Get the header name.
   * @return The header name.
   */
  public String getName() {
    return _name;
  }
  
  /**
   * Get the header value.
   * @return The header value.
   */
  public String getValue() {
    return _value;
  }
  
  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(HttpHeaderValue that) {
    if (that == null) {
      return 0;
    }
    // Ordering is by header name only, case-sensitive, so two values with the same name compare as
    // equal whatever their values; a null argument also compares as equal.
    return getName().compareTo(that.getName());
  }
  
  /**
   * Print the name/value.
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getName() + ": " + getValue();
  }
}
