package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;

import java.io.Serializable;

/**
 * Builds HTML from trusted constant markup and escaped text, so that text taken from messages or
 * user data cannot inject markup.
 */
public class SafeHtmlBuilder implements Serializable
{
  private static final long serialVersionUID = 1L;

  private StringBuilder _sb = new StringBuilder();

  /**
   * Appends markup as it is; only for constants written by the program.
   */
  public SafeHtmlBuilder appendHtmlConstant(String html)
  {
    // Not escaped: text from messages or user data must go through appendEscaped.
    _sb.append(html);
    return this;
  }

  /**
   * Appends text with the characters that are special in HTML escaped.
   */
  public SafeHtmlBuilder appendEscaped(String text)
  {
    _sb.append(htmlEscape(text));
    return this;
  }

  /**
   * Appends the translated message, escaped.
   */
  public SafeHtmlBuilder appendEscaped(Message message)
  {
    // A null message appends nothing, as htmlEscape turns null into the empty string.
    return appendEscaped(message == null ? null : message.translate());
  }

  public SafeHtml toSafeHtml()
  {
    return new SafeHtml(_sb.toString());
  }

  /**
   * Escapes &amp;, &lt;, &gt;, double and single quotes. Null becomes the empty string.
   */
  public static String htmlEscape(String text)
  {
    // For example "<b>" becomes "&lt;b&gt;".
    return text == null ? "" : StringUtil.escapeForHTML(text, false);
  }

  /**
   * HTML known to be safe to show.
   */
  public static final class SafeHtml implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String _html;

    /**
     * Private, so a SafeHtml can only come from this builder.
     */
    private SafeHtml(String html)
    {
      _html = html;
    }

    public String asString()
    {
      return _html;
    }

    @Override
    public String toString()
    {
      return _html;
    }
  }
}
