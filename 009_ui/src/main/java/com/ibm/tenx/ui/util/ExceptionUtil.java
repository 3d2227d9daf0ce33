package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the reasons an exception carries into text for display.
 */
public class ExceptionUtil
{
  private ExceptionUtil()
  {
  }

  /**
   * @return the exception's messages (see getMessages) joined by the separator.
   */
  public static String toString(BaseException e, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (String message : getMessages(e))
    {
      if (sb.length() > 0)
      {
        sb.append(separator);
      }
      sb.append(message);
    }
    return sb.toString();
  }

  /**
   * @return the exception's messages, HTML-escaped, one per line.
   */
  public static String toHTML(BaseException e)
  {
    SafeHtmlBuilder builder = new SafeHtmlBuilder();
    for (String message : getMessages(e))
    {
      // "<br/>" goes only when something was already written, so it falls between messages and
      // never before the first.
      if (!builder.toSafeHtml().asString().isEmpty())
      {
        builder.appendHtmlConstant("<br/>");
      }
      builder.appendEscaped(message);
    }
    return builder.toSafeHtml().asString();
  }

  /**
   * The reasons of the exception, then (for a validation exception) those of its causes that say
   * something more; if there are none, the exception's message, or that of its cause.
   */
  public static List<String> getMessages(BaseException e)
  {
    List<String> messages = new ArrayList<String>();
    for (String reason : e.getReasons())
    {
      addMessage(messages, reason);
    }

    if (e instanceof ValidationException)
    {
      // Causes are read recursively, so reasons of nested causes follow the exception's own.
      for (ValidationException cause : ((ValidationException)e).getCauses())
      {
        for (String message : getMessages(cause))
        {
          addMessage(messages, message);
        }
      }
    }

    // The messages of the exception and its cause are used only when no reason was found.
    if (messages.isEmpty())
    {
      addMessage(messages, e.getLocalizedMessage());
      if (messages.isEmpty() && e.getCause() != null)
      {
        String message = e.getCause().getLocalizedMessage();
        // A cause without a message contributes its toString form instead.
        addMessage(messages, message != null ? message : e.getCause().toString());
      }
    }
    return messages;
  }

  private static void addMessage(List<String> messages, String message)
  {
    // Null, blank and already listed messages are dropped, and the order of first appearance is
    // kept. "a" and " a" count as different.
    if (message != null && !message.trim().isEmpty() && !messages.contains(message))
    {
      messages.add(message);
    }
  }
}
