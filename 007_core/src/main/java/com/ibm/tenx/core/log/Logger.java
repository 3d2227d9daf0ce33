package com.ibm.tenx.core.log;

import com.ibm.tenx.core.i18n.Message;

import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * The platform's logger. Writes through a Log4j logger; the loggers are handed out by the
 * configured {@link LoggerFactory} (a {@link DefaultLogFactory} unless another one is set).
 * Messages may be text, {@link Message}s (translated with the JVM default locale) or Throwables
 * (whose stack trace is then logged too).
 */
public class Logger
{
  /**
   * Log4j finds the calling class and line by skipping stack frames of this class name, so the
   * location in the log shows the caller and not this class. It must name the class that calls
   * logIfEnabled.
   */
  private static final String FQCN = Logger.class.getName();

  /**
   * Used until setLogFactory is called. Loggers handed out before then keep writing through this
   * factory.
   */
  private static LoggerFactory s_logFactory = new DefaultLogFactory();

  /**
   * True once a factory was set, so a factory set by the application is not replaced by a later
   * non-forced setLogFactory call.
   */
  private static boolean s_logFactorySet;

  private final ExtendedLogger _logger;

  /**
   * @param logger the Log4j logger to write to
   */
  public Logger(ExtendedLogger logger)
  {
    _logger = logger;
  }

  /**
   * @return the logger for the given class from the configured factory
   */
  public static Logger getLogger(Class<?> javaClass)
  {
    return s_logFactory.getLogger(javaClass);
  }

  /**
   * @return the logger with the given name from the configured factory
   */
  public static Logger getLogger(String name)
  {
    return s_logFactory.getLogger(name);
  }

  /**
   * Sets the factory that hands out loggers from now on. Loggers handed out earlier keep writing as
   * before.
   *
   * @param logFactory the factory
   * @param force true to replace a factory that was set before; false to set it only if no factory
   *          was set yet
   */
  public static synchronized void setLogFactory(LoggerFactory logFactory, boolean force)
  {
    // A null factory is ignored. Without force, only the first factory set takes effect, and later
    // calls do nothing.
    if (logFactory != null && (force || !s_logFactorySet))
    {
      s_logFactory = logFactory;
      s_logFactorySet = true;
    }
  }

  /**
   * @return the factory that hands out loggers
   */
  public static LoggerFactory getLogFactory()
  {
    return s_logFactory;
  }

  public boolean isTraceEnabled()
  {
    return _logger.isTraceEnabled();
  }

  public boolean isDebugEnabled()
  {
    // Debug counts as enabled when the standard-out switch is on, even if Log4j's debug level is
    // off. Callers that guard debug messages with this check then still build them for standard
    // out.
    return _logger.isDebugEnabled() || com.ibm.tenx.core.System.shouldLogDebugMessagesToStandardOut();
  }

  public boolean isInfoEnabled()
  {
    return _logger.isInfoEnabled();
  }

  public void log(Level level, String message, Throwable t)
  {
    write(level, message, t);
  }

  public void trace(String message)
  {
    trace(message, (Throwable)null);
  }

  public void trace(String message, Throwable t)
  {
    write(Level.TRACE, message, t);
  }

  public void trace(Object message)
  {
    // A Throwable passed as the message gives both the text and the stack trace. Any other value
    // is logged without a stack trace.
    trace(toText(message), toThrowable(message));
  }

  public void trace(Object message, Throwable t)
  {
    // With an explicit throwable, a Throwable message gives only its text.
    trace(toText(message), t);
  }

  public void debug(String message)
  {
    debug(message, (Throwable)null);
  }

  public void debug(String message, Throwable t)
  {
    write(Level.DEBUG, message, t);
  }

  public void debug(Object message)
  {
    debug(toText(message), toThrowable(message));
  }

  public void debug(Object message, Throwable t)
  {
    debug(toText(message), t);
  }

  public void info(String message)
  {
    info(message, (Throwable)null);
  }

  public void info(String message, Throwable t)
  {
    write(Level.INFO, message, t);
  }

  public void info(Object message)
  {
    info(toText(message), toThrowable(message));
  }

  public void info(Object message, Throwable t)
  {
    info(toText(message), t);
  }

  public void warn(String message)
  {
    warn(message, (Throwable)null);
  }

  public void warn(String message, Throwable t)
  {
    write(Level.WARN, message, t);
  }

  public void warn(Object message)
  {
    warn(toText(message), toThrowable(message));
  }

  public void warn(Object message, Throwable t)
  {
    warn(toText(message), t);
  }

  public void error(String message)
  {
    error(message, (Throwable)null);
  }

  public void error(String message, Throwable t)
  {
    write(Level.ERROR, message, t);
  }

  public void error(Object message)
  {
    error(toText(message), toThrowable(message));
  }

  public void error(Object message, Throwable t)
  {
    error(toText(message), t);
  }

  public void fatal(String message)
  {
    fatal(message, (Throwable)null);
  }

  public void fatal(String message, Throwable t)
  {
    write(Level.FATAL, message, t);
  }

  public void fatal(Object message)
  {
    fatal(toText(message), toThrowable(message));
  }

  public void fatal(Object message, Throwable t)
  {
    fatal(toText(message), t);
  }

  /**
   * Writes to the Log4j logger. Debug messages also go to standard out when the system property
   * 10x.logDebugMessagesToStandardOut is set, and stack traces to standard err when
   * 10x.printStackTracesToStandardErr is set.
   */
  private void write(Level level, String message, Throwable t)
  {
    // Log4j checks the level itself. The copies to standard out and standard err below are written
    // whatever Log4j's level is.
    _logger.logIfEnabled(FQCN, level, null, message, t);
    if (level == Level.DEBUG && com.ibm.tenx.core.System.shouldLogDebugMessagesToStandardOut())
    {
      java.lang.System.out.println(message);
    }
    // This applies to every level once the switch is on, and comes on top of Log4j's own output.
    if (t != null && com.ibm.tenx.core.System.shouldPrintStackTracesToStandardErr())
    {
      t.printStackTrace(java.lang.System.err);
    }
  }

  /**
   * A Message is translated with the JVM default locale, not with the locale of the current
   * context.
   */
  private static String toText(Object message)
  {
    if (message instanceof Message)
    {
      return ((Message)message).translate(Locale.getDefault());
    }
    else if (message instanceof Throwable)
    {
      String text = ((Throwable)message).getLocalizedMessage();
      // getLocalizedMessage is null for exceptions made without a message. toString then gives at
      // least the class name.
      return text != null ? text : message.toString();
    }
    // A null message becomes the text "null".
    return String.valueOf(message);
  }

  private static Throwable toThrowable(Object message)
  {
    return message instanceof Throwable ? (Throwable)message : null;
  }
}
