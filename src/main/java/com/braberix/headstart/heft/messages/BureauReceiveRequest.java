/*
 * Carries only a timeout in seconds, written and read as one int. accept passes the message to
 * receiveBureauData on the given Listener. Its status is 0, and the BRC0 command carries no status
 * on the wire.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the PC for the bureau's answer, read until the bureau ends it.
 */
public class BureauReceiveRequest extends Message {

  public interface Listener {
    void receiveBureauData(BureauReceiveRequest request) throws Exception;
  }

  public final int timeoutSeconds;

  public BureauReceiveRequest(int timeoutSeconds) {
    super(0);
    this.timeoutSeconds = timeoutSeconds;
  }

  BureauReceiveRequest(int status, DataInputStream data) throws IOException {
    this(data.readInt());
  }

  void writeData(DataOutputStream out) throws IOException {
    out.writeInt(timeoutSeconds);
  }

  public void accept(Object listener) throws Exception {
    ((Listener) listener).receiveBureauData(this);
  }
}
