package com.ibm.tenx.ws.client.http;

/**
 * HTTP request methods (verbs).
 */
public enum RequestMethod {
  /**
   * The name of each constant is sent as the request method.
   */
  CONNECT,
  DELETE,
  GET,
  HEAD,
  OPTIONS,
  PATCH,
  POST,
  PUT,
  TRACE
}
