/*
 * Records which Browser a request's User-Agent header matched, together with the lowercased header
 * text. parse reads user-agents.txt from this class's package. That file holds
 * "keyword=BrowserName" lines, and the first keyword found inside the header decides the browser.
 * getCss then looks up the detected Browser's constant name in skins.txt.
 */
package com.ibm.tenx.ui.servlet;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * A browser's user agent.
 * 
 * 
 */
public class UserAgent implements Serializable
{
  private Browser _browser;
  private String _userAgentString;

  private UserAgent(Browser browser, String userAgentString)
  {
    _browser = browser;
    _userAgentString = userAgentString;
  }

  public Browser getBrowser()
  {
    return _browser;
  }

  public String getUserAgentString()
  {
    return _userAgentString;
  }

  /**
   * Parses the user agent from an HTTP request. This simply takes the user
   * agent String and compares it to the contents of the user-agents.txt
   * resource in this package to see what matches first (the keys in that
   * mapping are search strings and the values are Browser names).
   * 
   * @param request
   * @return UserAgent
   */
  public static UserAgent parse(HttpServletRequest request)
  {
    // The default when the header is absent, no keyword matches, or the mapping file raises
    // BaseException, which is ignored.
    Browser browser = Browser.UNKNOWN_DESKTOP;
    String userAgentString = request.getHeader(HttpHeader.USER_AGENT.getName());
    if (userAgentString != null)
    {
      // The header is kept in lowercase, so getUserAgentString and toString return the lowercased
      // form.
      userAgentString = userAgentString.toLowerCase();
      try
      {
        String resourceName = null;
        Package pakkage = UserAgent.class.getPackage();
        // getPackage can return null. The package name is then cut from the class name:
        // "com.ibm.tenx.ui.servlet.UserAgent" gives "com/ibm/tenx/ui/servlet/user-agents.txt".
        if (pakkage == null)
        {
          String n = UserAgent.class.getName();
          int lastPeriodPosition = n.lastIndexOf('.');
          if (lastPeriodPosition > 0)
          {
            resourceName = n.substring(0, lastPeriodPosition);
          }
        }
        else
        {
          resourceName = pakkage.getName();
        }
        resourceName = resourceName.replace('.', '/') + "/user-agents.txt";
        String userAgents = StreamUtil.getString(resourceName);
        StringTokenizer tokenizer = new StringTokenizer(userAgents, "\n");
        while (tokenizer.hasMoreTokens())
        {
          String userAgentMapping = tokenizer.nextToken().trim();
          // Blank lines, lines starting with '#' and lines without '=' are skipped. Lines are
          // tried in file order, so earlier entries take precedence.
          if (userAgentMapping.length() > 0 && !userAgentMapping.startsWith("#"))
          {
            int index = userAgentMapping.indexOf("=");
            if (index != -1)
            {
              String keyword = userAgentMapping.substring(0, index);
              // The keyword is trimmed and lowercased, then matched as a substring of the
              // lowercased header.
              if (userAgentString.indexOf(keyword.trim().toLowerCase()) != -1)
              {
                String name = userAgentMapping.substring(index + 1).trim();
                // The value must be a Browser constant name. Enum.valueOf throws
                // IllegalArgumentException otherwise, and this method only catches BaseException.
                browser = Browser.valueOf(name);
                break;
              }
            }
          }
        }
      }
      catch (BaseException e)
      {
        //ignore
      }
    }

    return new UserAgent(browser, userAgentString);
  }

  public String getCss()
  {
    Properties props = new Properties();
    try
    {
      InputStream is = StreamUtil.getStream("com/ibm/tenx/ui/servlet/skins.txt");
      props.load(is);
      is.close();
    }
    catch (IOException e)
    {
      //ignore
    }
    
    // Returns null when skins.txt has no entry for the browser, or when loading it failed and the
    // properties stayed empty.
    return (String) props.get(getBrowser().name());
  }

  @Override
  public String toString()
  {
    return "UserAgent(" + _userAgentString + ")";
  }
}
