package com.ibm.tenx.core.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * The default logger factory: plain loggers writing to the Log4j logger of the same name.
 */
public class DefaultLogFactory extends LoggerFactory
{
  @Override
  public Logger getLogger(String name)
  {
    return new Logger((ExtendedLogger)LogManager.getLogger(name));
  }
}
