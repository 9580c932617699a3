/*
 * The checked exception of the API; HeftDeviceConnection wraps connect and transaction failures in
 * it, keeping the cause.
 */
package com.braberix.headstart.api;

public class HeadstartOperationException extends Exception {
    public HeadstartOperationException(String message) {
        super(message);
    }

    public HeadstartOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
