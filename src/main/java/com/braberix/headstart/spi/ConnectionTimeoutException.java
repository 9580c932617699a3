/*
 * Connection failure for a read time-out, with a fixed message and no cause; also typed as
 * TimeoutException.
 */
package com.braberix.headstart.spi;

import com.braberix.headstart.api.TimeoutException;

public class ConnectionTimeoutException extends ConnectionException implements TimeoutException {
    public ConnectionTimeoutException() {
        super("No data received within the time-out", null);
    }
}
