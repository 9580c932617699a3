/*
 * A terminal link: connect must succeed before sale or refund, which return the terminal's result
 * and report progress to the given listener.
 */
package com.braberix.headstart.api;

public interface HeadstartDeviceConnection {
    /**
     * The values getState returns; HeftDeviceConnection goes to CONNECTING, then to CONNECTED, or
     * back to DISCONNECTED on failure.
     */
    int DISCONNECTED = 1;
    int CONNECTING = 2;
    int CONNECTED = 3;

    void connect() throws HeadstartOperationException;

    int getState();

    FinancialTransactionResult sale(int amount, String currencyCode, boolean cardholderPresent, DeviceStateListener listener,
            SignatureVerifier verifier, TimeoutHandler timeoutHandler) throws HeadstartOperationException;

    FinancialTransactionResult refund(int amount, String currencyCode, boolean cardholderPresent, DeviceStateListener listener,
            SignatureVerifier verifier, TimeoutHandler timeoutHandler) throws HeadstartOperationException;

    void disconnect();
}
