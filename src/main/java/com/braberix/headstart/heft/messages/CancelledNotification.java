/*
 * A CNL0 message with no data. accept hands it to handleCancelled on its Listener, which may throw
 * FinancialTransactionCancelledException back to the caller of accept.
 */
package com.braberix.headstart.heft.messages;

import com.braberix.headstart.api.FinancialTransactionCancelledException;

import java.io.DataInputStream;

public class CancelledNotification extends Message {

  public interface Listener {
    void handleCancelled(CancelledNotification message) throws FinancialTransactionCancelledException;
  }

  public CancelledNotification() {
    super(0);
  }

  CancelledNotification(int status, DataInputStream data) {
    this();
  }

  public void accept(Object listener) throws Exception {
    ((Listener) listener).handleCancelled(this);
  }
}
