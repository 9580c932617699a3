package com.braberix.headstart.spi;

/**
 * A received message that the transaction skips.
 */
public class IgnorableException extends Exception {
    public IgnorableException(String message) {
        super(message);
    }
}
