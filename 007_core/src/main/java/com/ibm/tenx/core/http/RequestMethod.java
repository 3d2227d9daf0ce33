/*
 * Lists the HTTP verbs; HttpUtil sends each constant's name() as the request method.
 */
package com.ibm.tenx.core.http;

public enum RequestMethod
  {
    CONNECT,
    DELETE,
    GET,
    HEAD,
    OPTIONS,
    PATCH,
    POST,
    PUT,
    TRACE;
  }
