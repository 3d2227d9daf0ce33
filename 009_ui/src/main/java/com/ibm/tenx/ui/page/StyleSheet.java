/*
 * Describes a style sheet by its URL. A sheet is either built from an explicit address or is one
 * of the named resource constants, whose URL is computed from the current request and page on each
 * call. valueOf maps a few names back to those constants. getDefaults picks StyleDefaults by
 * identity with a constant.
 */
package com.ibm.tenx.ui.page;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.StyleDefaults;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.io.Serializable;
import java.net.URL;

public class StyleSheet implements ComponentProperty, Serializable
{
  public static final StyleSheet DESKTOP_ONE_UI = new ResourceStyleSheet("desktop");
  public static final StyleSheet DESKTOP_HIGH_CONTRAST = new ResourceStyleSheet("desktop-hc");
  public static final StyleSheet DESKTOP_IDL = new ResourceStyleSheet("desktop-idl");
  public static final StyleSheet ICONS_IDL = new ResourceStyleSheet("icons-idl");
  public static final StyleSheet MOBILE = new ResourceStyleSheet("mobile");
  public static final StyleSheet PERETZ = new ResourceStyleSheet("peretz");
  public static final StyleSheet WEB_SERVICES_DOCUMENTATION = new ResourceStyleSheet("ws-doc");

  /**
   * Holds the explicit address; resource sheets store an empty string and override getURL instead.
   */
  private String _url;

  public StyleSheet(URL url)
  {
    this(url.toExternalForm());
  }

  public StyleSheet(String url)
  {
    this();

    _url = url;
  }

  protected StyleSheet()
  {
  }

  public String getURL()
  {
    return _url;
  }

  public static StyleSheet desktop()
  {
    return DESKTOP_ONE_UI;
  }

  public static StyleSheet mobile()
  {
    return MOBILE;
  }

  public static StyleSheet highContrast()
  {
    return DESKTOP_HIGH_CONTRAST;
  }

  public static StyleSheet webServicesDocumentation()
  {
    return WEB_SERVICES_DOCUMENTATION;
  }

  /**
   * Only resource sheets have a name; a sheet built from a URL throws here.
   */
  public String getName()
  {
    throw new UnsupportedOperationException();
  }

  public static StyleSheet valueOf(String string)
  {
    StyleSheet styleSheet = null;
    // Null, empty or any unlisted name throws IllegalArgumentException, so desktop-hc, icons-idl
    // and ws-doc are rejected here. For example, "mobile" returns MOBILE.
    if ((string != null) && (!string.isEmpty()))
    {
      if (string.equals(ResourceStyleSheet.DESKTOP_IDL.getName()))
      {
        styleSheet = DESKTOP_IDL;
      }
      else if (string.equals(ResourceStyleSheet.DESKTOP_ONE_UI.getName()))
      {
        styleSheet = DESKTOP_ONE_UI;
      }
      else if (string.equals(ResourceStyleSheet.MOBILE.getName()))
      {
        styleSheet = MOBILE;
      }
      else if (string.equals(ResourceStyleSheet.PERETZ.getName()))
      {
        styleSheet = PERETZ;
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }
    else
    {
      throw new IllegalArgumentException();
    }

    return styleSheet;
  }

  @Override
  public Value toValue()
  {
    return new StringValue(getURL());
  }

  public StyleDefaults getDefaults()
  {
    // Compares by identity, so only these three constants get defaults; any other sheet, MOBILE
    // included, returns null.
    if(this == DESKTOP_IDL)
    {
      return StyleDefaults.idl();
    }
    else if(this == DESKTOP_ONE_UI)
    {
      return StyleDefaults.oneUI();
    }
    else if(this == PERETZ)
    {
      return StyleDefaults.peretz();
    }
    return null;
  }

  @Override
  public String toString()
  {
    return getURL();
  }

  public static final class ResourceStyleSheet extends StyleSheet
  {
    private String _name;

    /**
     * Private, so instances are created only inside StyleSheet; the empty URL passed up is never
     * read because getURL is overridden.
     */
    private ResourceStyleSheet(String name)
    {
      super("");
      _name = name;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }

      if (this == obj)
      {
        return true;
      }

      // Requires an exact class match, so equality rests on the name alone.
      if (getClass() != obj.getClass())
      {
        return false;
      }

      final ResourceStyleSheet rss = (ResourceStyleSheet) obj;

      return _name == null ? rss._name == null : _name.equals(rss._name);
    }

    @Override
    public int hashCode()
    {
      return _name == null ? 0 : _name.hashCode();
    }

    @Override
    public String getURL()
    {
      StringBuffer url = new StringBuffer();

      // A PageServlet supplies its own URL prefix, and other servlets use context path plus
      // servlet path. Outside a web-app context the prefix is empty, so the URL starts with
      // "/resources/css/".
      Context ctx = Context.currentContext();
      if (ctx instanceof WebAppContext)
      {
        WebAppContext webAppCtx = (WebAppContext) ctx;
        if (webAppCtx.getServlet() instanceof PageServlet)
        {
          url.append(((PageServlet) webAppCtx.getServlet()).getUrlPrefix(webAppCtx.getRequest()));
        }
        else
        {
          url.append(webAppCtx.getContextPath());
          url.append(webAppCtx.getRequest().getServletPath());
        }
      }

      // Adds a slash only when missing: context "/app" with servlet path "/ui" becomes "/app/ui/".
      if (!url.toString().endsWith("/"))
      {
        url.append("/");
      }

      url.append("resources/css/");

      // The IDL desktop sheet is served from the native-idl file rather than from its name
      // desktop-idl.
      if (DESKTOP_IDL.equals(this))
      {
        url.append("native-idl");
      }
      else
      {
        url.append(_name);
      }

      // The current page's minify parameter chooses the minified file; for example mobile becomes
      // mobile-min.css.
      if (com.ibm.tenx.core.System.shouldMinify(Page.currentPage().getParameter("minify")))
      {
        url.append("-min");
      }

      url.append(".css");

      return url.toString();
    }

    @Override
    public String getName()
    {
      return _name;
    }
  }
}
