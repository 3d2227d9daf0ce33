package com.ibm.tenx.app;

import com.ibm.tenx.core.log.LogMessage;

/**
 * Default set of log messages.
 */
public class LogMessages
{
  // Exception loading a class
  public static final LogMessage EXCEPTION_LOADING_CLASS = new LogMessage("GORAP0100E", null, "Exception loading class: {0}", new Object[0]);

  /**
   * Private constructor to prevent instantiation
   */
  private LogMessages()
  {
  }

  // Initialize the log message class
  static
  {
    // Runs after EXCEPTION_LOADING_CLASS is built, since static initializers run in textual order,
    // so init sees the field set.
    LogMessage.init(LogMessages.class);
  }
}
