package com.braberix.headstart.eft;

/**
 * What the terminal is doing, as it reports it during a transaction.
 */
public class DeviceState {
    private final int status;
    private final String statusMessage;

    public DeviceState(int status, String statusMessage) {
        this.status = status;
        this.statusMessage = statusMessage;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String toString() {
        return "DeviceState{status=" + status + ", statusMessage=" + statusMessage + "}";
    }
}
