package com.ibm.tenx.ui.servlet;

/**
 * The browsers told apart by UserAgent; the names are those used in user-agents.txt and
 * skins.txt.
 */
public enum Browser
{
  IE8(false),
  IE9(false),
  IE10(false),
  IE11(false),
  EDGE(false),
  CHROME(false),
  FIREFOX(false),
  SAFARI(false),
  OPERA(false),
  IPHONE(true),
  IPAD(true),
  ANDROID(true),
  UNKNOWN_MOBILE(true),
  UNKNOWN_DESKTOP(false);

  private boolean _mobile;

  /**
   * The flag is fixed per constant; it is what separates UNKNOWN_MOBILE from UNKNOWN_DESKTOP.
   */
  private Browser( boolean mobile )
  {
    _mobile = mobile;
  }

  public boolean isMobile()
  {
    return _mobile;
  }

  public boolean isInternetExplorer()
  {
    // EDGE is not counted as Internet Explorer.
    return this == IE8 || this == IE9 || this == IE10 || this == IE11;
  }
}
