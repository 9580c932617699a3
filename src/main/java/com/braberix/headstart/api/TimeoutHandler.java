package com.braberix.headstart.api;

public interface TimeoutHandler {
    /** Without a handler a time-out ends the transaction. */
    TimeoutHandler DEFAULT_TIMEOUT_HANDLER = new TimeoutHandler() {
        public boolean handleTimeout(TimeoutException timeoutException) {
            return false;
        }
    };

    /**
     * @return true to go on waiting for the terminal, false to end the transaction
     */
    boolean handleTimeout(TimeoutException timeoutException);
}
