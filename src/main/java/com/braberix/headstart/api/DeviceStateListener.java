/*
 * Receives a transaction's progress; HeftDeviceConnection calls onTransactionCompleted before
 * returning a result, or onTransactionError before throwing.
 */
package com.braberix.headstart.api;

import com.braberix.headstart.eft.DeviceState;

public interface DeviceStateListener {
    void onDeviceState(HeadstartDeviceConnection connection, DeviceState state);

    void onTransactionCompleted(HeadstartDeviceConnection connection, FinancialTransactionResult result);

    void onTransactionError(HeadstartDeviceConnection connection, Throwable e);
}
