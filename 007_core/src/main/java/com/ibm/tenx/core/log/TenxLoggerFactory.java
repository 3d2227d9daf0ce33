/*
 * Hands out TenxLogger wrappers around log4j loggers looked up by name or class; each call creates
 * a new wrapper instance.
 */
package com.ibm.tenx.core.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

public class TenxLoggerFactory
extends LoggerFactory {
    public Logger getLogger(String name) {
        return new TenxLogger((ExtendedLogger)LogManager.getLogger(name));
    }

    public Logger getLogger(Class<?> javaClass) {
        return new TenxLogger((ExtendedLogger)LogManager.getLogger(javaClass));
    }
}
