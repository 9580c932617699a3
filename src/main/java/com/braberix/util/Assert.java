/*
 * Argument checks that throw IllegalArgumentException; greater passes only when a is strictly
 * larger, so greater(5, 5, m) throws.
 */
package com.braberix.util;

public class Assert {
    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null");
        }
    }

    public static void greater(long a, long b, String message) {
        if (a <= b) {
            throw new IllegalArgumentException(message);
        }
    }

    private Assert() {}
}
