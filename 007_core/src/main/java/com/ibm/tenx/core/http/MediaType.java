package com.ibm.tenx.core.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The first string is the primary type, returned by getType and toString; the rest are aliases
 * that only matches accepts. Lookups take the first match in declaration order.
 */
public enum MediaType implements Serializable
{
  ANY_IMAGE("image/*"),
  ANYTHING("*/*"),
  CSS("text/css"),
  FORM_URLENCODED("application/x-www-form-urlencoded"),
  GIF("image/gif"),
  HTML("text/html"),
  JAVASCRIPT("text/javascript", "application/javascript"),
  JPEG("image/jpeg"),
  JSON("application/json", "text/json"),
  PLAIN_TEXT("text/plain"),
  PNG("image/png"),
  TENX_RPC("text/x-10x-rpc"),
  UNKNOWN(""),
  WEBP("image/webp"),
  XML("application/xml", "text/xml");

  private String _primaryType;

  private List<String> _alternativeTypes;

  MediaType(String... types)
  {
    _primaryType = types[0];

    // Single-type constants keep _alternativeTypes null, and matches allows for that.
    if (types.length > 1)
    {
      _alternativeTypes = new ArrayList<>(types.length - 1);
      for (int i = 1; i < types.length; i++)
      {
        _alternativeTypes.add(types[i]);
      }
    }
  }

  public String getType()
  {
    return _primaryType;
  }

  /**
   * Compares the primary type and all aliases, ignoring case, with no parameter stripping:
   * "text/json" matches JSON, but "application/json; charset=UTF-8" matches nothing.
   */
  public boolean matches(String type)
  {
    if (_primaryType.equalsIgnoreCase(type))
    {
      return true;
    }

    if (_alternativeTypes != null)
    {
      for (String altType : _alternativeTypes)
      {
        if (altType.equalsIgnoreCase(type))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns matches for the content type of the request.
   * 
   * @param request The request.
   * @return The matches.
   */
  public static List<MediaType> parseMediaTypes(HttpServletRequest request)
  {
    // A request without a Content-Type gives an empty list.
    return parseMediaTypes(request.getContentType());
  }

  /**
   * Returns the MediaTypes whose primary type matches an entry of the specified list, such as
   * "application/json". Entries that match no MediaType are skipped.
   * 
   * @param value The mediaType in the form of a comma-delimited list.
   * @return The matches.
   */
  public static List<MediaType> parseMediaTypes(String value)
  {
    List<MediaType> mediaTypes = new ArrayList<MediaType>();

    if (value != null)
    {
      for (String aType : value.split(","))
      {
        aType = aType.trim();

        // Watch out for "text/json; charset=UTF-8", for example.
        int index = aType.indexOf(";");
        if (index != -1)
        {
          aType = aType.substring(0, index);
        }

        for (MediaType type : MediaType.values())
        {
          // Unlike matches, this is an exact, case-sensitive compare against primary types only,
          // so "text/json" or "Application/JSON" adds nothing. Duplicate input entries give
          // duplicate results.
          if (type.getType().equals(aType))
          {
            mediaTypes.add(type);
            break;
          }
        }
      }
    }

    return mediaTypes;
  }

  @Override
  public String toString()
  {
    return _primaryType;
  }
}
