/*
 * The BRC1 response keeps the status from the header and the bytes as writeBytes wrote them, so
 * null data goes out as length -1 and reads back as null.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BureauReceiveResponse extends Message {

  public final byte[] data;

  public BureauReceiveResponse(int status, byte[] data) {
    super(status);
    this.data = data;
  }

  BureauReceiveResponse(int status, DataInputStream data) throws IOException {
    this(status, readBytes(data));
  }

  void writeData(DataOutputStream out) throws IOException {
    writeBytes(data, out);
  }
}
