/*
 * Carries the terminal's outcome as three strings: transaction status, financial status and
 * customer receipt. They are written with writeUTF and read back in that order, then given to
 * TransactionResult.Listener.setResult.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The terminal's outcome of a financial transaction.
 */
public class TransactionResult extends Message {

  public interface Listener {
    void setResult(TransactionResult result);
  }

  public final String transactionStatus;
  public final String financialStatus;
  public final String customerReceipt;

  public TransactionResult(String transactionStatus, String financialStatus, String customerReceipt) {
    super(0);
    this.transactionStatus = transactionStatus;
    this.financialStatus = financialStatus;
    this.customerReceipt = customerReceipt;
  }

  /**
   * The received status is dropped and replaced by 0. readUTF throws if the stream ends before all
   * three strings have been read.
   */
  TransactionResult(int status, DataInputStream data) throws IOException {
    this(data.readUTF(), data.readUTF(), data.readUTF());
  }

  /**
   * writeUTF throws NullPointerException on a null field and rejects a string whose encoded form
   * is over 65535 bytes. All three strings must therefore be non-null and within that size to be
   * sent.
   */
  void writeData(DataOutputStream out) throws IOException {
    out.writeUTF(transactionStatus);
    out.writeUTF(financialStatus);
    out.writeUTF(customerReceipt);
  }

  /**
   * Unlike the other accept overrides shown, this one declares no checked exception.
   */
  public void accept(Object listener) {
    ((Listener) listener).setResult(this);
  }
}
