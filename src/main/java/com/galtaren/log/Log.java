/*
 * Forwards each logging call unchanged to the one log4j Logger fixed at construction. The
 * constructor is package-private, so callers outside this package get instances only through
 * LogFactory.
 */
package com.galtaren.log;

import org.apache.log4j.Logger;

/**
 * Thin wrapper over a log4j 1.2 logger.
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    /**
     * Lets callers skip building a costly message when the level is off, since logger.debug only
     * drops the message after it has been built.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(Object message) {
        logger.debug(message);
    }

    public void debug(Object message, Throwable t) {
        logger.debug(message, t);
    }

    public void info(Object message) {
        logger.info(message);
    }

    public void info(Object message, Throwable t) {
        logger.info(message, t);
    }

    public void warn(Object message) {
        logger.warn(message);
    }

    public void warn(Object message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(Object message) {
        logger.error(message);
    }

    public void error(Object message, Throwable t) {
        logger.error(message, t);
    }
}
