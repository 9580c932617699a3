/*
 * Forwards level checks and messages to the wrapped java.util.logging logger, unwrapping each
 * Level.
 */
package com.braberix.util.logging;

public class Logger {
    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level.level);
    }

    public void log(Level level, String message) {
        logger.log(level.level, message);
    }
}
