/*
 * Writes and reads short-lived cookies at path "/", named after the COMPONENT_ID and LOCALE
 * properties. After setSessionExpired is called, every write is skipped for the rest of the page's
 * life, while reads and clear still work.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Cookies;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.Date;

public class CookieManager {

  /**
   * Only ever set to true; nothing here resets it.
   */
  private static boolean s_sessionExpired;

  private CookieManager() {

  }

  static void setSessionExpired() {
    s_sessionExpired = true;
  }

  static void setPageId() {
    if (!s_sessionExpired) {
      Page page = Page.getInstance();
      if (page != null) {
        String pageId = page.getID();
        setPageId(pageId);
      }
    }
  }

  static void clear() {
    Cookies.removeCookie(Property.COMPONENT_ID.getName(), "/");
  }

  static void setPageId(String pageId) {
    if (!s_sessionExpired) {
      // The cookie lasts five seconds: written at time t ms, it expires at t + 5000.
      Date expires = new Date(System.currentTimeMillis() + 5000);
      Cookies.setCookie(Property.COMPONENT_ID.getName(), pageId, expires, null, "/", false);
    }
  }

  static void setLocale(String locale) {
    if (!s_sessionExpired) {
      Date expires = new Date(System.currentTimeMillis() + 5000);
      Cookies.setCookie(Property.LOCALE.getName(), locale, expires, null, "/", false);
    }
  }

  static boolean isPageIdSet() {
    return getPageId() != null;
  }

  /**
   * An empty or whitespace-only cookie counts as absent, so isPageIdSet returns false for it.
   */
  static String getPageId() {
    String pageId = Cookies.getCookie(Property.COMPONENT_ID.getName());
    if (pageId != null) {
      pageId = pageId.trim();
      if (pageId.length() == 0) {
        pageId = null;
      }
    }
    return pageId;
  }
}
