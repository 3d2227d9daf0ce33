/*
 * Formats every log call into LogMessage text before passing it to the superclass's logger, which
 * wraps a log4j ExtendedLogger. Each level (trace through fatal, plus the generic log) accepts a
 * String or an Object, with or without a throwable. The short overloads forward to the
 * two-argument form, which runs getMessageText and then calls the superclass's method of the same
 * level with the formatted text and the throwable. getMessageText takes text from an explicit
 * LogMessage first, then from a log message carried by a BaseException or BaseRuntimeException,
 * and only otherwise from the message itself, adding a generic ID when none is set.
 */
package com.ibm.tenx.core.log;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.Message;

import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.ExtendedLogger;

public class TenxLogger
extends Logger {
    public TenxLogger(ExtendedLogger extendedLogger) {
        super(extendedLogger);
    }

    /**
     * When a Throwable is passed as the message it is also forwarded as the throwable, so the
     * superclass receives it alongside the text.
     */
    public void log(Level tenxLevel, Object message) {
        this.log(tenxLevel, message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void log(Level tenxLevel, Object message, Throwable t) {
        // The qualified super call reaches the inherited method directly; calling this.log would
        // land in the override at 31 and format the already formatted text a second time.
        TenxLogger.super.log(tenxLevel, this.getMessageText(message, t, tenxLevel), t);
    }

    public void log(Level tenxLevel, String message) {
        this.log(tenxLevel, message, (Throwable)null);
    }

    @Override
    public void log(Level tenxLevel, String message, Throwable t) {
        TenxLogger.super.log(tenxLevel, this.getMessageText(message, t, tenxLevel), t);
    }

    public void trace(String message) {
        this.trace(message, (Throwable)null);
    }

    @Override
    public void trace(String message, Throwable t) {
        TenxLogger.super.trace(this.getMessageText(message, t, Level.TRACE), t);
    }

    public void trace(Object message) {
        this.trace(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void trace(Object message, Throwable t) {
        TenxLogger.super.trace(this.getMessageText(message, t, Level.TRACE), t);
    }

    public void debug(String message) {
        this.debug(message, (Throwable)null);
    }

    @Override
    public void debug(String message, Throwable t) {
        TenxLogger.super.debug(this.getMessageText(message, t, Level.DEBUG), t);
    }

    public void debug(Object message) {
        this.debug(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void debug(Object message, Throwable t) {
        TenxLogger.super.debug(this.getMessageText(message, t, Level.DEBUG), t);
    }

    @Override
    public void info(String message) {
        this.info(message, (Throwable)null);
    }

    @Override
    public void info(String message, Throwable t) {
        TenxLogger.super.info(this.getMessageText(message, t, Level.INFO), t);
    }

    public void info(Object message) {
        this.info(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void info(Object message, Throwable t) {
        TenxLogger.super.info(this.getMessageText(message, t, Level.INFO), t);
    }

    public void warn(String message) {
        this.warn(message, (Throwable)null);
    }

    @Override
    public void warn(String message, Throwable t) {
        TenxLogger.super.warn(this.getMessageText(message, t, Level.WARN), t);
    }

    public void warn(Object message) {
        this.warn(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void warn(Object message, Throwable t) {
        TenxLogger.super.warn(this.getMessageText(message, t, Level.WARN), t);
    }

    public void error(String message) {
        this.error(message, (Throwable)null);
    }

    @Override
    public void error(String message, Throwable t) {
        TenxLogger.super.error(this.getMessageText(message, t, Level.ERROR), t);
    }

    @Override
    public void error(Object message) {
        this.error(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void error(Object message, Throwable t) {
        TenxLogger.super.error(this.getMessageText(message, t, Level.ERROR), t);
    }

    public void fatal(String message) {
        this.fatal(message, (Throwable)null);
    }

    @Override
    public void fatal(String message, Throwable t) {
        TenxLogger.super.fatal(this.getMessageText(message, t, Level.FATAL), t);
    }

    public void fatal(Object message) {
        this.fatal(message, message instanceof Throwable ? (Throwable)message : null);
    }

    public void fatal(Object message, Throwable t) {
        TenxLogger.super.fatal(this.getMessageText(message, t, Level.FATAL), t);
    }

    /**
     * Resolves the message and throwable to a single LogMessage and renders it for the given
     * level; any input, including null, yields a non-null string.
     */
    protected String getMessageText(Object message, Throwable t, Level level) {
        // Treating a Throwable message as t lets its carried log message be found below even when
        // no separate throwable was given.
        if (t == null && message instanceof Throwable) {
            t = (Throwable)message;
        }
        LogMessage logMsg = null;
        // An explicit LogMessage wins even if the throwable carries a log message of its own.
        if (message instanceof LogMessage) {
            logMsg = (LogMessage)message;
        } else if (t != null) {
            // A log message carried by the exception replaces the caller's text: error("Save
            // failed", ex) logs ex's log message, and "Save failed" is not used.
            if (t instanceof BaseException && ((BaseException)t).getLogMessage() != null) {
                logMsg = this.createLogMessage(((BaseException)t).getLogMessage());
            } else if (t instanceof BaseRuntimeException && ((BaseRuntimeException)t).getLogMessage() != null) {
                logMsg = this.createLogMessage(((BaseRuntimeException)t).getLogMessage());
            }
        }
        if (logMsg == null) {
            String msg = null;
            if (message instanceof String) {
                msg = (String)message;
            } else if (message instanceof Message) {
                // Message objects are translated in the JVM default locale, not in any user's
                // locale.
                msg = ((Message)message).translate(Locale.getDefault());
            } else if (message instanceof Throwable) {
                // Falls back to toString when the exception has no message, so at least its class
                // name appears.
                msg = ((Throwable)message).getLocalizedMessage();
                if (msg == null) {
                    msg = message.toString();
                }
            } else {
                // A null message produces empty text rather than "null".
                msg = message != null ? message.toString() : "";
            }
            logMsg = new LogMessage(msg);
        }
        // Messages without an ID get a generic one whose suffix reflects the severity
        if (logMsg.getMessageID() == null) {
            // For example, WARN gives "GORCR9999W", ERROR or FATAL gives "...E", and TRACE, DEBUG
            // or INFO gives "...I". The ID is set on the LogMessage object itself, which may be
            // the caller's instance or one held by the exception.
            String severity = level == Level.ERROR || level == Level.FATAL ? "E" : (level == Level.WARN ? "W" : "I");
            logMsg.setMessageID("GORCR9999" + severity);
        }
        return logMsg.toString(level);
    }

    /**
     * Returns the same object when msg is already a LogMessage, null when msg is null, and
     * otherwise a new LogMessage built from msg's key, fallback text and arguments.
     */
    protected LogMessage createLogMessage(Message msg) {
        LogMessage logMsg = null;
        if (msg instanceof LogMessage) {
            logMsg = (LogMessage)msg;
        } else if (msg != null) {
            logMsg = new LogMessage(null, msg.getKey(), msg.getFallbackText(), msg.getArgs());
        }
        return logMsg;
    }
}
