package com.ibm.tenx.db.svc;

import com.ibm.tenx.core.http.MediaType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * The response for a service invocation.
 */
public class ServiceResponse
{
  private String _content;
  private String _characterEncoding = "UTF-8";
  private MediaType _contentType;
  private Map<String, String> _headers = new HashMap<String, String>();
  private Integer _status;

  /**
   * Creates a new instance.
   * 
   * @param content
   *            the response content
   */
  public ServiceResponse(
                         String content)
  {
    _content = content;

    // The content type is guessed from the first non-blank character: "<" gives XML, "{" gives
    // JSON, and anything else leaves it null unless it is set explicitly. A null content argument
    // throws NullPointerException here.
    if (_content.trim().startsWith("<"))
      _contentType = MediaType.XML;
    else if (_content.trim().startsWith("{"))
      _contentType = MediaType.JSON;
  }

  /**
   * Sets the character encoding.
   * 
   * @param characterEncoding
   *            the character encoding
   */
  public void setCharacterEncoding(
                                  String characterEncoding)
  {
    _characterEncoding = characterEncoding;
  }

  /**
   * Returns the character encoding.
   * 
   * @return the character encoding.
   */
  public String getCharacterEncoding()
  {
    return _characterEncoding;
  }

  /**
   * Sets the content type.
   * 
   * @param contentType
   *            the content type.
   */
  public void setContentType(
                             MediaType contentType)
  {
    _contentType = contentType;
  }

  /**
   * Returns the content type.
   * 
   * @return the content type.
   */
  public MediaType getContentType()
  {
    return _contentType;
  }

  /**
   * Sets the status.
   * 
   * @param status
   *            the status.
   */
  public void setStatus(
                        Integer status)
  {
    _status = status;
  }

  /**
   * Returns the status.
   * 
   * @return the status.
   */
  public Integer getStatus()
  {
    return _status;
  }

  /**
   * Sets the value of the specified header.
   * 
   * @param name
   *            the header name.
   * @param value
   *            the value.
   */
  public void setHeader(
                        String name,
                        String value)
  {
    _headers.put(name, value);
  }

  /**
   * Returns the value of the specified header.
   * 
   * @param name
   *            the header name.
   * @return the value.
   */
  public String getHeader(
                          String name)
  {
    return _headers.get(name);
  }

  /**
   * Returns the header names.
   * 
   * @return the header names.
   */
  public Set<String> getHeaderNames()
  {
    return _headers.keySet();
  }

  /**
   * Writes the response.
   * 
   * @param response
   *            the servlet response to write to
   * @throws IOException
   *             on error
   */
  public void write(
                    HttpServletResponse response)
    throws IOException
  {
    if (getContentType() != null)
      response.setContentType(getContentType().getType());

    for (String header : _headers.keySet())
      response.setHeader(header, _headers.get(header));

    // The length is taken from the encoded bytes, not the character count, so multi-byte
    // characters in UTF-8 give a correct Content-Length.
    byte[] bytes = _content.getBytes(getCharacterEncoding());
    response.setContentLength(bytes.length);
    response.setCharacterEncoding(getCharacterEncoding());

    // The status is set only if it was given explicitly. Otherwise the container default is left
    // in place.
    if (getStatus() != null)
      response.setStatus(getStatus());

    OutputStream os = response.getOutputStream();
    os.write(bytes);
    os.flush();
  }
}
