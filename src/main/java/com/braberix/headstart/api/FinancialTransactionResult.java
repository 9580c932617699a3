/*
 * What sale and refund return: the three strings copied from the terminal's TransactionResult.
 * With the simulator, a sale of 1234 in currency "978" gives transactionStatus "SALE APPROVED" and
 * financialStatus "AUTHORISED 12.34 EUR".
 */
package com.braberix.headstart.api;

public class FinancialTransactionResult {
    public final String transactionStatus;
    public final String financialStatus;
    public final String customerReceipt;

    public FinancialTransactionResult(String transactionStatus, String financialStatus, String customerReceipt) {
        this.transactionStatus = transactionStatus;
        this.financialStatus = financialStatus;
        this.customerReceipt = customerReceipt;
    }

    public String toString() {
        return "FinancialTransactionResult{transactionStatus=" + transactionStatus + ", financialStatus=" + financialStatus
                + ", customerReceipt=" + customerReceipt + "}";
    }
}
