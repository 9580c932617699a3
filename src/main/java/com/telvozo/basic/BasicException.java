/*
 * Checked exception built from either a message or a cause.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException(String message) {
        super(message);
    }

    public BasicException(Throwable cause) {
        super(cause);
    }
}
