package com.ibm.tenx.core.http;

import com.ibm.tenx.ws.client.http.HttpHeader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Pairs the media type text a client sent with the MediaType it maps to. The mapped type is never
 * null: unrecognized text maps to UNKNOWN, and the original text, parameters included, is kept.
 */
public class SpecifiedMediaType
{
  /**
   * Request parameter that overrides the Content-Type header in getContentType.
   */
  public static final String CONTENT_TYPE = "_contentType";

  private String _actualTypeRequested;

  private MediaType _mediaType;

  public SpecifiedMediaType(String actualTypeRequested)
  {
    _actualTypeRequested = actualTypeRequested;

    // Watch out for "text/json; charset=UTF-8", for example.
    String actualTypeRequestedWithoutCharacterSet = _actualTypeRequested;
    // A null argument fails here with a NullPointerException.
    int index = actualTypeRequestedWithoutCharacterSet.indexOf(";");
    if (index != -1)
    {
      actualTypeRequestedWithoutCharacterSet = actualTypeRequestedWithoutCharacterSet.substring(0,
        index);
    }

    for (MediaType mediaType : MediaType.values())
    {
      if (mediaType.matches(actualTypeRequestedWithoutCharacterSet))
      {
        _mediaType = mediaType;
        break;
      }
    }

    if (_mediaType == null)
    {
      // Structured-syntax suffixes map to their base format, e.g. "application/hal+json" becomes
      // JSON.
      if (actualTypeRequestedWithoutCharacterSet.endsWith("+html"))
      {
        _mediaType = MediaType.HTML;
      }
      else if (actualTypeRequestedWithoutCharacterSet.endsWith("+json"))
      {
        _mediaType = MediaType.JSON;
      }
      else if (actualTypeRequestedWithoutCharacterSet.endsWith("+xml"))
      {
        _mediaType = MediaType.XML;
      }
      else
      {
        _mediaType = MediaType.UNKNOWN;
      }
    }
  }

  public SpecifiedMediaType(MediaType mediaType)
  {
    _mediaType = mediaType;
    // The text is the primary type, so it never carries parameters or an alias.
    _actualTypeRequested = mediaType.getType();
  }

  /**
   * Returns the value of the content type of the request.
   * 
   * @param request The request.
   * @return The type.
   */
  public static SpecifiedMediaType getContentType(HttpServletRequest request)
  {
    String contentType = request.getParameter(CONTENT_TYPE);
    if (contentType == null)
    {
      // Fall back to the request's own content type
      contentType = request.getContentType();
    }

    if (contentType == null)
    {
      return new SpecifiedMediaType(MediaType.UNKNOWN);
    }

    return new SpecifiedMediaType(contentType);
  }

  /**
   * Return the list of accepted response formats.
   * 
   * @param request The request.
   * @param parameterSpecifiedType The type specified by the client as a url parameter.
   * @param defaultType The default type to use if none was found in the request.
   * @return The list of accepted response formats.
   */
  public static List<SpecifiedMediaType> parseRequestedMediaTypes(HttpServletRequest request,
    String parameterSpecifiedType, MediaType defaultType)
  {
    List<SpecifiedMediaType> mediaTypes = new ArrayList<>();

    // Top priority is a parameter specified type
    if (parameterSpecifiedType != null)
    {
      // A parameter with no usable entries, such as only commas and spaces, falls through to the
      // URL check.
      mediaTypes.addAll(parseRequestedMediaTypes(parameterSpecifiedType));
    }

    // After that we use the type encoded as a file extension in the request URL
    if (mediaTypes.isEmpty())
    {
      String uri = request.getRequestURI();

      // Only the text after the last dot of the path is checked. "/items.json" gives JSON, while
      // "/v1.2/items" or "/a.txt" give nothing and fall through to Accept. getRequestURI excludes
      // the query string.
      int index = uri.lastIndexOf(".");
      if (index != -1)
      {
        String suffix = uri.substring(index);
        if (suffix.equalsIgnoreCase(".json"))
        {
          mediaTypes.add(new SpecifiedMediaType(MediaType.JSON));
        }
        else if (suffix.equalsIgnoreCase(".xml"))
        {
          mediaTypes.add(new SpecifiedMediaType(MediaType.XML));
        }
        else if (suffix.equalsIgnoreCase(".html"))
        {
          mediaTypes.add(new SpecifiedMediaType(MediaType.HTML));
        }
      }
    }

    // Finally, fall back to the Accept header in the request
    if (mediaTypes.isEmpty())
    {
      @SuppressWarnings("unchecked")
      Enumeration<String> acceptHeaders = request.getHeaders(HttpHeader.ACCEPT.getName());
      if (acceptHeaders != null)
      {
        // Every Accept line and comma entry is kept in the order sent; q-values play no part in
        // the ordering.
        while (acceptHeaders.hasMoreElements())
        {
          mediaTypes.addAll(parseRequestedMediaTypes(acceptHeaders.nextElement()));
        }
      }
    }

    // With nothing specified, use the default
    if (mediaTypes.isEmpty() && defaultType != null)
    {
      mediaTypes.add(new SpecifiedMediaType(defaultType));
    }

    // The list is empty only when nothing was specified and defaultType is null.
    return mediaTypes;
  }

  private static List<SpecifiedMediaType> parseRequestedMediaTypes(String value)
  {
    List<SpecifiedMediaType> mediaTypes = new ArrayList<>();

    // Blank entries are skipped, e.g. "application/json, ,text/xml" gives two types.
    if (value != null && value.trim().length() > 0)
    {
      for (String mediaType : value.split(","))
      {
        mediaType = mediaType.trim();
        if (mediaType.length() > 0)
        {
          mediaTypes.add(new SpecifiedMediaType(mediaType));
        }
      }
    }

    return mediaTypes;
  }

  /**
   * Check whether the specified media type is among the requested formats.
   * 
   * @param request The request.
   * @param parameterSpecifiedType The type requested by the client as a url parameter.
   * @param type The specific media type to check for.
   * @return True if the specified media type, or any type, is among the requested formats.
   */
  public static boolean containsRequestFor(HttpServletRequest request,
    String parameterSpecifiedType, MediaType type)
  {
    for (SpecifiedMediaType requestedType : parseRequestedMediaTypes(request,
      parameterSpecifiedType, null))
    {
      if (requestedType.getMediaType() == type || requestedType.getMediaType() == MediaType.ANYTHING)
      {
        return true;
      }
    }

    return false;
  }

  public String getActualTypeRequested()
  {
    return _actualTypeRequested;
  }

  public MediaType getMediaType()
  {
    return _mediaType;
  }

  @Override
  public String toString()
  {
    return getActualTypeRequested();
  }
}
