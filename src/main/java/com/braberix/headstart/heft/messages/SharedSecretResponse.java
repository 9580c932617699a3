/*
 * The reply to a shared-secret challenge, holding the secret and a check value. Each is written as
 * a length-prefixed array with -1 marking null, and both are read back in the same order.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SharedSecretResponse extends Message {

  public final byte[] secret;
  public final byte[] checkValue;

  public SharedSecretResponse(int status, byte[] secret, byte[] checkValue) {
    super(status);
    this.secret = secret;
    this.checkValue = checkValue;
  }

  /**
   * Reads secret before checkValue, matching writeData. Unlike the request classes, this
   * constructor keeps the received status.
   */
  SharedSecretResponse(int status, DataInputStream data) throws IOException {
    this(status, readBytes(data), readBytes(data));
  }

  void writeData(DataOutputStream out) throws IOException {
    writeBytes(secret, out);
    writeBytes(checkValue, out);
  }
}
