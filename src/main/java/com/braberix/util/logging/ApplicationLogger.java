/*
 * Hands out Logger wrappers around the java.util.logging loggers of the same name.
 */
package com.braberix.util.logging;

/**
 * The SDK's loggers, on java.util.logging.
 */
public class ApplicationLogger {
    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    private ApplicationLogger() {}
}
