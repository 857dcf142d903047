/*
 * Shared logger that writes each failed-delivery report as one error entry together with its
 * throwable.
 */
package com.galtaren.is.log;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Logs messages about failed deliveries, by category, on the logger com.galtaren.is.log.MessageLogger.
 */
public class MessageLogger {

    private static final Log log = LogFactory.getLog(MessageLogger.class);

    private static final MessageLogger instance = new MessageLogger();

    public static MessageLogger getInstance() {
        return instance;
    }

    public void log(String category, String source, String message, Throwable t) {
        // Category Trade, source Monitor and message timeout give the entry "Trade Monitor:
        // timeout", and the throwable is passed on so its stack trace is logged.
        log.error(category + " " + source + ": " + message, t);
    }
}
