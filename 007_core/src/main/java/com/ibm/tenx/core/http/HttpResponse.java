package com.ibm.tenx.core.http;

import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.ServiceResponse;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The response to a request sent with {@link HttpUtil}: status, header values and content. It is
 * the client library's ServiceResponse, built from the raw bytes of the response body (read as
 * UTF-8); the raw bytes are kept too.
 */
public class HttpResponse extends ServiceResponse {
  /**
   * The response body as received.
   */
  private byte[] _data;

  /**
   * @param status The HTTP status code.
   * @param headerValues The response header values.
   * @param content The response body.
   */
  public HttpResponse(int status, List<HttpHeaderValue> headerValues, byte[] content) {
    super(status, headerValues, content == null ? null : new String(content, StandardCharsets.UTF_8));
    _data = content;
  }

  /**
   * Get the response body as received (e.g. for binary content).
   * @return The response body.
   */
  public byte[] getData() {
    return _data;
  }
}
