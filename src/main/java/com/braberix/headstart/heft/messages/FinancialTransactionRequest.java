/*
 * The FTR0 message holds type, amount, currency code and cardholder flag, written as UTF, int, UTF
 * and boolean and read back in that order, so type and currencyCode must be non-null. It has no
 * Listener, so accept falls to Message.accept and throws IgnorableException.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The sale or refund that the device connection asks the terminal for.
 */
public class FinancialTransactionRequest extends Message {

  public static final String SALE = "SALE";
  public static final String REFUND = "REFUND";

  public final String type;
  /**
   * The simulator treats amount as minor units and currencyCode as an ISO 4217 numeric code.
   */
  public final int amount;
  public final String currencyCode;
  public final boolean cardholderPresent;

  public FinancialTransactionRequest(String type, int amount, String currencyCode, boolean cardholderPresent) {
    super(0);
    this.type = type;
    this.amount = amount;
    this.currencyCode = currencyCode;
    this.cardholderPresent = cardholderPresent;
  }

  FinancialTransactionRequest(int status, DataInputStream data) throws IOException {
    this(data.readUTF(), data.readInt(), data.readUTF(), data.readBoolean());
  }

  void writeData(DataOutputStream out) throws IOException {
    out.writeUTF(type);
    out.writeInt(amount);
    out.writeUTF(currencyCode);
    out.writeBoolean(cardholderPresent);
  }
}
