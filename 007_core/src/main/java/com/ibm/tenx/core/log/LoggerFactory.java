package com.ibm.tenx.core.log;

/**
 * Hands out the loggers returned by {@link Logger#getLogger}. Set one with
 * {@link Logger#setLogFactory}.
 */
public abstract class LoggerFactory
{
  /**
   * @param name the logger name
   * @return the logger with the given name
   */
  public abstract Logger getLogger(String name);

  /**
   * @param javaClass the class that logs
   * @return the logger named after the given class
   */
  public Logger getLogger(Class<?> javaClass)
  {
    // A class's logger is named by its fully qualified class name. A null class throws
    // NullPointerException.
    return getLogger(javaClass.getName());
  }
}
