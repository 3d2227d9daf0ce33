package com.ibm.tenx.ws.client.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Media types.
 */
public enum MediaType {
  CSS("text/css"),
  FORM_URLENCODED("application/x-www-form-urlencoded"),
  HTML("text/html"),
  JAVASCRIPT("text/javascript"),
  JSON("application/json"),
  PLAIN_TEXT("text/plain"),
  TENX_RPC("text/x-10x-rpc"),
  /**
   * The empty type string lets an empty item in parseMediaTypes map to UNKNOWN.
   */
  UNKNOWN(""),
  XML("application/xml");

  private String _type;

  private MediaType(String type) {
    _type = type;
  }


  /**
   * Get the MediaType string
   */
  public String getType() {
    return _type;
  }
  
  /**
   * Get the matching MediaType for a comma delimited string.
   * Only exact matches will be returned.
   */
  public static List<MediaType> parseMediaTypes(String s) { 
    List<MediaType> mediaTypes = new ArrayList<MediaType>();
    // Items are compared exactly, with no trimming, so "text/html, application/json" matches only
    // text/html because of the leading space. Unmatched items are dropped, and an empty string
    // yields UNKNOWN.
    for (String aType : s.split(",")) {
      for (MediaType type : values()) {
        if (type.getType().equals(aType)) {
          mediaTypes.add(type);              
          break;
        }
      }
    }     
    return mediaTypes;
  }
  
  /**
   * Gets the MediaType string.
   * @return The MediaType string.
   */
  @Override
  public String toString() {
    return _type;
  }
}
