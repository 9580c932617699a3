package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

/**
 * Sent to the terminal while it is idle, or during a transaction to cancel it.
 */
public class IdleRequest extends Message {

  public IdleRequest() {
    super(0);
  }

  IdleRequest(int status, DataInputStream data) {
    this();
  }
}
