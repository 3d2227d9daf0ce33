package com.ibm.tenx.ws.client.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The response from some REST service call.
 * This contains basic information returned from sending an HTTP request and receiving a response.
 */
public class ServiceResponse {
  /**
   * The HTTP status code.
   */
  private int _status;
  
  /**
   * The response headers and values.
   */
  private List<HttpHeaderValue> _headerValues;
  
  /**
   * The content returned by the service call.
   */
  private String _content;
  
  /**
   * A new service response.
   * @param status The HTTP status code.
   * @param headerValues The header values.
   * @param content The content returned by the call.
   */
  public ServiceResponse(int status, List<HttpHeaderValue> headerValues, String content) {
    _status = status;
    _headerValues = headerValues;
    _content = content;
  }
  
  /**
   * Get the HTTP status code.
   * @return The HTTP status code.
   */
  public int getStatus() {
    return _status;
  }
  
  /**
   * True if the status indicates a successful request.
   * Only the HTTP status codes 200 and 201 are considered a success.
   * @return True if the status indicates success.
   */
  public boolean isOkay() {
    // Other 2xx codes such as 204, and any followed-redirect result, count as errors.
    return _status == 200 || _status == 201;
  }

  /**
   * True if the status indicates an error.
   * @return True if the status indicates an error.
   */
  public boolean isError() {
    return !isOkay();
  }
  
  /**
   * Get the header values.
   * @return The header values.
   */
  public List<HttpHeaderValue> getHeaderValues() {
    return _headerValues;
  }
  
  /**
   * Get the cookies parsed from the response headers.
   * @return The cookies.
   */
  public List<Cookie> getCookies() {
    List<Cookie> cookies = new ArrayList<Cookie>();
    for (HttpHeaderValue v : getHeaderValues()) {
      // The name is matched case-sensitively; response header names come straight from the
      // connection.
      if (v.getName().equals("Set-Cookie")) {
        // The split is on ";" only, so several cookies joined by ", " in one header value are read
        // as a single pair. Any part that is not a flag or a skipped attribute becomes a cookie.
        String[] splits = v.getValue().trim().split(";");
        for (String split : splits) {
          // Could have the fancy time/domain parsing,
          // which can change values:
          //
          //   Thu, 01-Jan-1970 00:00:00 GMT
          //   .example.com
          // 
          // Here, I will skip those details.
          split = split.trim();
          if (!split.equalsIgnoreCase("HttpOnly")
              && !split.equalsIgnoreCase("Secure")){
            // The part is split at the first "=" only, so the value may itself contain "=".
            // A part with no "=" becomes a cookie with an empty value.
            String[] nameValue = split.split("=", 2);
            String name = nameValue[0].trim();
            if (name.equalsIgnoreCase("Path")
                || name.equalsIgnoreCase("Domain")
                || name.equalsIgnoreCase("Max-Age")
                || name.equalsIgnoreCase("Expires")) {
              // skip, but note that this can change the value of cookies in some cases
              continue;
            }
            String value = nameValue.length > 1 ? nameValue[1].trim() : "";
            cookies.add(new Cookie(name, value));
          }
        }
      }
    }
    return cookies;
  }
  
  /**
   * Get the content returned by the service call.
   * @return The content returned by the service call.
   */
  public String getContent() {
    return _content;
  }
  
  /**
   * If the status is an error status, return the content.
   * @return The content returned by the service call if it was an error;
   *         otherwise null.
   */
  public String getError() {
    // Returns the content for any status other than 200 or 201, so it may be null when no body was
    // read.
    if (isError()) {
      return _content;
    }
    return null;
  }
  
  /**
   * Get the content returned by the service call as a string.
   * @return The content returned by the service call as a string.
   */
  @Override
  public String toString() {
    return getContent();
  }
}
