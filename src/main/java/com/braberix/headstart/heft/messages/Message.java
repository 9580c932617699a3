package com.braberix.headstart.heft.messages;

import com.braberix.headstart.spi.IgnorableException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A HEFT message. MessageCodec writes its command, for a response its status,
 * and the data that writeData gives; each message has a constructor
 * (int status, DataInputStream data) that reads it back.
 */
public abstract class Message {

  public final int status;

  protected Message(int status) {
    this.status = status;
  }

  /**
   * Calls this message's method on its Listener; a message with no Listener is skipped.
   */
  public void accept(Object listener) throws Exception {
    throw new IgnorableException("Unexpected message: " + getClass().getName());
  }

  void writeData(DataOutputStream out) throws IOException {
  }

  static byte[] readBytes(DataInputStream in) throws IOException {
    int length = in.readInt();
    if (length < 0) return null;
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return bytes;
  }

  static void writeBytes(byte[] bytes, DataOutputStream out) throws IOException {
    out.writeInt(bytes == null ? -1 : bytes.length);
    if (bytes != null) out.write(bytes);
  }
}
