package com.braberix.headstart.api;

/**
 * The terminal sent nothing within the time-out.
 */
public interface TimeoutException {
    String getMessage();
}
