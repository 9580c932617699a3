/*
 * Asks for the signature on the receipt to be checked. It is written as an int of flags followed
 * by the receipt bytes, length-prefixed with -1 for null. When received, it is handed to
 * SignatureRequest.Listener.verifySignature.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the cardholder's signature on the receipt in data to be checked.
 */
public class SignatureRequest extends Message {

  public interface Listener {
    void verifySignature(SignatureRequest request) throws Exception;
  }

  public final int flags;
  public final byte[] data;

  public SignatureRequest(int flags, byte[] data) {
    super(0);
    this.flags = flags;
    this.data = data;
  }

  /**
   * Reads flags first and then the byte array, in the order writeData emits them. The incoming
   * status is discarded and replaced by 0.
   */
  SignatureRequest(int status, DataInputStream data) throws IOException {
    this(data.readInt(), readBytes(data));
  }

  void writeData(DataOutputStream out) throws IOException {
    out.writeInt(flags);
    writeBytes(data, out);
  }

  /**
   * The cast is unchecked, so the listener passed in must implement this Listener, or a
   * ClassCastException results.
   */
  public void accept(Object listener) throws Exception {
    ((Listener) listener).verifySignature(this);
  }
}
