/*
 * Wraps four java.util.logging levels in this package's type; the package-private field lets
 * Logger pass the wrapped level through, and toString gives its name, such as FINE.
 */
package com.braberix.util.logging;

public final class Level {
    public static final Level WARNING = new Level(java.util.logging.Level.WARNING);
    public static final Level FINE = new Level(java.util.logging.Level.FINE);
    public static final Level FINER = new Level(java.util.logging.Level.FINER);
    public static final Level FINEST = new Level(java.util.logging.Level.FINEST);

    final java.util.logging.Level level;

    private Level(java.util.logging.Level level) {
        this.level = level;
    }

    public String toString() {
        return level.getName();
    }
}
