/*
 * Checked exception for connection failures, carrying a cause and an optional message.
 */
package com.braberix.headstart.spi;

public class ConnectionException extends Exception {
    public ConnectionException(Throwable cause) {
        super(cause);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
