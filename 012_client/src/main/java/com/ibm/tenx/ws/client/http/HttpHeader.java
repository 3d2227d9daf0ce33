package com.ibm.tenx.ws.client.http;

/**
 * The HTTP headers known to the client and the server side. (The server side, com.ibm.tenx.core,
 * uses this same enum.)
 */
public enum HttpHeader {
  ACCEPT("Accept"),
  ACCEPT_ENCODING("Accept-Encoding"),
  ACCEPT_LANGUAGE("Accept-Language"),
  ALLOW("Allow"),
  AUTHORIZATION("Authorization"),
  CACHE_CONTROL("Cache-Control"),
  CONTENT_ENCODING("Content-Encoding"),
  CONTENT_LENGTH("Content-Length"),
  CONTENT_LOCATION("Content-Location"),
  CONTENT_RANGE("Content-Range"),
  CONTENT_SECURITY_POLICY("Content-Security-Policy"),
  CONTENT_TYPE("Content-Type"),
  COOKIE("Cookie"),
  ETAG("ETag"),
  IF_MATCH("If-Match"),
  IF_MODIFIED_SINCE("If-Modified-Since"),
  IF_NONE_MATCH("If-None-Match"),
  LAST_MODIFIED("Last-Modified"),
  LOCATION("Location"),
  ORIGIN("Origin"),
  PRAGMA("Pragma"),
  RANGE("Range"),
  REFERER("Referer"),
  STRICT_TRANSPORT_SECURITY("Strict-Transport-Security"),
  USER_AGENT("User-Agent"),
  VARY("Vary"),
  X_CONTENT_TYPE_OPTIONS("X-Content-Type-Options"),
  X_CSRF_PROTECTION("X-CSRF-Protection"),
  /**
   * The constant name is singular while the name sent on the wire is "X-Frame-Options".
   */
  X_FRAME_OPTION("X-Frame-Options"),
  X_HTTP_METHOD_OVERRIDE("X-HTTP-Method-Override"),
  X_XSS_PROTECTION("X-XSS-Protection");

  /**
   * The header name as sent on the wire.
   */
  private String _name;

  HttpHeader(String name) {
    _name = name;
  }

  /**
   * Get the header name.
   * @return The header name, e.g. "Content-Type".
   */
  public String getName() {
    return _name;
  }

  /**
   * Find the header with the given name; header names are not case-sensitive.
   * @param name The header name.
   * @return The header, or null if the name is not a known header.
   */
  public static HttpHeader parse(String name) {
    // A null name gives null, as does a name that matches no header.
    if (name != null) {
      for (HttpHeader header : values()) {
        // The name is trimmed and compared without regard to case, so " content-type" finds
        // CONTENT_TYPE.
        if (header._name.equalsIgnoreCase(name.trim())) {
          return header;
        }
      }
    }
    return null;
  }

  /**
   * @return The header name as sent on the wire, e.g. in messages naming a missing header.
   */
  @Override
  public String toString() {
    // Gives the wire name rather than the constant name, so string concatenation writes
    // "Content-Type", not CONTENT_TYPE.
    return _name;
  }
}
