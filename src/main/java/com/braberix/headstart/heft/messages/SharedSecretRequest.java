/*
 * Carries the terminal's challenge bytes to a SharedSecretRequest.Listener when received. On the
 * wire the bytes are a length-prefixed array, and a length of -1 stands for null data.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The terminal's challenge, answered with the shared secret.
 */
public class SharedSecretRequest extends Message {

  public interface Listener {
    void processSharedSecret(SharedSecretRequest request) throws Exception;
  }

  public final byte[] data;

  public SharedSecretRequest(byte[] data) {
    super(0);
    this.data = data;
  }

  /**
   * The status read from the wire is dropped, because the message is rebuilt through the
   * byte-array constructor with status 0.
   */
  SharedSecretRequest(int status, DataInputStream data) throws IOException {
    this(readBytes(data));
  }

  void writeData(DataOutputStream out) throws IOException {
    writeBytes(data, out);
  }

  /**
   * The cast is unchecked, so a listener that does not implement Listener throws
   * ClassCastException instead of the base class's IgnorableException.
   */
  public void accept(Object listener) throws Exception {
    ((Listener) listener).processSharedSecret(this);
  }
}
