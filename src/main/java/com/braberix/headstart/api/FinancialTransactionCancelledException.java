/*
 * The checked exception that CancelledNotification.Listener's handleCancelled may throw.
 */
package com.braberix.headstart.api;

public class FinancialTransactionCancelledException extends HeadstartOperationException {
    public FinancialTransactionCancelledException(String message) {
        super(message);
    }
}
