package com.ibm.tenx.db.impl;

import com.ibm.tenx.core.log.Logger;

import org.apache.openjpa.lib.log.AbstractLog;
import org.apache.openjpa.lib.log.Log;
import org.apache.openjpa.lib.log.LogFactoryAdapter;

/**
 * Routes OpenJPA's logging (named by the "openjpa.Log" property) to the framework's loggers, one
 * logger per OpenJPA channel, e.g. "openjpa.jdbc.SQL" for the SQL statements at trace level.
 */
public class OpenJPALogFactoryAdapter extends LogFactoryAdapter
{
  @Override
  protected Log newLogAdapter(String channel)
  {
    return new LogAdapter(Logger.getLogger(channel));
  }

  private static final class LogAdapter extends AbstractLog
  {
    private final Logger _log;

    private LogAdapter(Logger log)
    {
      _log = log;
    }

    @Override
    protected boolean isEnabled(short level)
    {
      // Warnings, errors and fatal messages are always reported as enabled; the framework logger
      // decides whether they are written.
      switch (level)
      {
        case TRACE:
          return _log.isTraceEnabled();
        case INFO:
          return _log.isInfoEnabled();
        default:
          return true;
      }
    }

    @Override
    protected void log(short level, String message, Throwable t)
    {
      switch (level)
      {
        case TRACE:
          _log.trace(message, t);
          break;
        case INFO:
          _log.info(message, t);
          break;
        case WARN:
          _log.warn(message, t);
          break;
        // ERROR and FATAL both go to error.
        default:
          _log.error(message, t);
          break;
      }
    }
  }
}
