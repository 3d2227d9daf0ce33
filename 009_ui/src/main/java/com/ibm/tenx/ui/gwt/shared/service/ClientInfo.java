/*
 * Snapshot of the browser sent to the server: page URL, screen and client sizes, timezone and
 * daylight-saving data, rendering engine, URL parameters and the results of ClientFeature checks.
 * The constructor fills the fixed values. Parameters and feature results are added afterwards
 * through setParameter and setFeatureStatus, and the parameter named by Property.COMPONENT_ID can
 * supply the page id when none was given. getURL strips the query string and the fragment on
 * request, and features that were never checked report UNKNOWN.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ClientInfo implements Serializable
{
  private String _url;
  /**
   * Filled only by setParameter. Keys keep the case they were sent with, and getParameter falls
   * back to a case-insensitive search.
   */
  private HashMap<String, String> _parameters = new HashMap<String, String>();
  private int _screenWidth;
  private int _screenHeight;
  private int _clientWidth;
  private int _clientHeight;
  public enum FeatureStatus { PRESENT, NOT_PRESENT, UNKNOWN };
  /**
   * Keyed by ClientFeature, whose toString-based equals and hashCode let an equal feature built
   * elsewhere find the same entry.
   */
  private Map<ClientFeature, FeatureStatus> _featureStatus = new HashMap<ClientFeature, FeatureStatus>();
  private String _pageId; // the page id, or null if none provided
  private int _timezoneOffset;
  private int _dstOffset;
  private boolean _dstInEffect;
  private int _dayOfYearDstBegins;
  private int _dayOfYearDstEnds;
  private boolean _requiresNewPage; // if true, client believes it should not use the current page
  private String _engine;

  @SuppressWarnings("unused")
  protected ClientInfo()
  {
  }

  public ClientInfo(String url, int screenWidth, int screenHeight, int clientWidth, int clientHeight,
                    int timezoneOffset, int dstOffset, boolean dstInEffect, int dayOfYearDstBegins,
                    int dayOfYearDstEnds, String pageId, String engine)
  {
    _url = url;
    _screenWidth = screenWidth;
    _screenHeight = screenHeight;
    _clientWidth = clientWidth;
    _clientHeight = clientHeight;
    _timezoneOffset = timezoneOffset;
    _dstOffset = dstOffset;
    _dstInEffect = dstInEffect;
    _dayOfYearDstBegins = dayOfYearDstBegins;
    _dayOfYearDstEnds = dayOfYearDstEnds;
    _pageId = pageId;
    _engine = engine;
  }

  public String getURL()
  {
    return getURL(false);
  }

  public String getURL(boolean includeParameters)
  {
    return getURL(includeParameters, true);
  }

  public String getURL(boolean includeParameters, boolean includeFragment)
  {
    String url = _url;
    String fragment = null;
    int index = _url.indexOf("#");
    if (index != -1)
    {
      fragment = _url.substring(index+1);
      url = _url.substring(0, index);
    }
    if (!includeParameters)
    {
      index = url.indexOf("?");
      if (index != -1)
      {
        url = url.substring(0, index);
      }
    }
    if (includeFragment && fragment != null)
    {
      url += "#" + fragment;
    }
    return url;
  }

  /**
   * Returns the text after the first "#", or null when the URL has none; a URL ending in "#" gives
   * an empty string.
   */
  public String getFragment()
  {
    String fragment = null;
    int index = _url.indexOf("#");
    if (index != -1)
    {
      fragment = _url.substring(index+1);
    }
    return fragment;
  }
  
  public int getScreenWidth()
  {
    return _screenWidth;
  }

  public int getScreenHeight()
  {
    return _screenHeight;
  }

  public int getClientWidth()
  {
    return _clientWidth;
  }

  public int getClientHeight()
  {
    return _clientHeight;
  }

  public int getTimezoneOffset()
  {
    return _timezoneOffset;
  }

  public int getDaylightSavingsTimeOffset()
  {
    return _dstOffset;
  }

  public boolean isDaylightSavingsTimeInEffect()
  {
    return _dstInEffect;
  }

  public int getDayOfYearDaylightSavingsTimeBegins()
  {
    return _dayOfYearDstBegins;
  }

  public int getDayOfYearDaylightSavingsTimeEnds()
  {
    return _dayOfYearDstEnds;
  }
  
  /**
   * A later call with the same name replaces the earlier value.
   */
  public void setParameter(String name, String value)
  {
    _parameters.put(name, value);
    
    // use component id provided in URL parameter, if we have one
    if (name.equals(Property.COMPONENT_ID.getName()) && _pageId == null)
    {
      _pageId = value;
    }
  }

  public Map<String, String> getParameters()
  {
    return _parameters;
  }
  
  /**
   * Returns the map's live key set, so removing a feature from it also removes its stored status.
   */
  public Set<ClientFeature> getFeaturesChecked()
  {
    return _featureStatus.keySet();
  }

  public void setFeatureStatus(ClientFeature feature, FeatureStatus value)
  {
    _featureStatus.put(feature, value);
  }
  
  public FeatureStatus getFeatureStatus(ClientFeature feature)
  {
    // A missing entry and an explicit null status both come back as UNKNOWN.
    FeatureStatus status = _featureStatus.get(feature);
    if (status == null)
    {
      status = FeatureStatus.UNKNOWN;
    }
    return status;
  }

  public String getParameter(String name)
  {
    // The exact name is tried first. Because containsKey is used rather than a null check, an
    // entry stored with a null value returns null without the case-insensitive scan.
    if (_parameters.containsKey(name))
    {
      return _parameters.get(name);
    }

    // HashMap iteration order is unspecified, so when two stored names differ only by case, which
    // value is returned is not fixed.
    for (String aName : _parameters.keySet())
    {
      // fall back to a case-insensitive match of the parameter name
      if (aName.equalsIgnoreCase(name))
      {
        return _parameters.get(aName);
      }
    }

    return null;
  }

  public String getPageId()
  {
    return _pageId;
  }
  
  public void setRequiresNewPage(boolean requiresNewPage)
  {
    _requiresNewPage = requiresNewPage;
  }
  
  public String getEngine()
  {
    return _engine;
  }

  public boolean requiresNewPage()
  {
    return _requiresNewPage;
  }
  
  /**
   * The hash follows toString, so it changes when parameters or feature results are added.
   */
  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }
  
  @Override
  public String toString()
  {
    // Client sizes, daylight-saving day numbers, the new-page flag and the engine are not part of
    // this text, so they do not affect the hash.
    return _url + _parameters + ", " + _screenWidth + ", " + _screenHeight + ", " + _timezoneOffset + ", " +
      _dstOffset + ", " + _dstInEffect + ", " + _featureStatus + ", " + _pageId;
  }
}
