/*
 * Carries the bytes to send and a timeout in seconds, written as a writeBytes block and then an
 * int. The reading constructor reads them back in the same order. accept passes the message to
 * sendBureauData on its Listener.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BureauSendRequest extends Message {

  public interface Listener {
    void sendBureauData(BureauSendRequest request) throws Exception;
  }

  public final byte[] data;
  public final int timeoutSeconds;

  public BureauSendRequest(byte[] data, int timeoutSeconds) {
    super(0);
    this.data = data;
    this.timeoutSeconds = timeoutSeconds;
  }

  BureauSendRequest(int status, DataInputStream data) throws IOException {
    this(readBytes(data), data.readInt());
  }

  void writeData(DataOutputStream out) throws IOException {
    writeBytes(data, out);
    out.writeInt(timeoutSeconds);
  }

  public void accept(Object listener) throws Exception {
    ((Listener) listener).sendBureauData(this);
  }
}
