/*
 * Encodes and decodes HEFT messages as an ASCII header followed by binary data. ENTRIES pairs each
 * four-character command with its Message class. read looks the class up by command and builds the
 * message through its (int, DataInputStream) constructor over the data bytes alone. write looks
 * the command up by the message's class and sizes the header from what writeData produced.
 * Commands ending in '1' are responses, and only they carry a status.
 */
package com.braberix.headstart.heft.messages;

import com.braberix.util.io.DataCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message layout: 4 ASCII command characters (the 4th is '1' for a response),
 * for a response a 4-hex-digit status, a 6-hex-digit data length, the data.
 */
public class MessageCodec implements DataCodec {

  private static final Object[][] ENTRIES = {
    { "FTR0", FinancialTransactionRequest.class }, { "IDL0", IdleRequest.class },
    { "DST0", DeviceStateMessage.class }, { "TRS0", TransactionResult.class },
    { "CNL0", CancelledNotification.class }, { "SIG0", SignatureRequest.class },
    { "SIG1", SignatureResponse.class }, { "SSR0", SharedSecretRequest.class },
    { "SSR1", SharedSecretResponse.class }, { "BCN0", BureauConnectRequest.class },
    { "BCN1", ConnectResponse.class }, { "BSD0", BureauSendRequest.class },
    { "BSD1", BureauSendResponse.class }, { "BRC0", BureauReceiveRequest.class },
    { "BRC1", BureauReceiveResponse.class }, { "CLS0", CloseRequest.class },
    { "CLS1", CloseResponse.class } };

  public Class getEntry(String command) throws IOException {
    for (int i = 0; i < ENTRIES.length; i++) {
      if (ENTRIES[i][0].equals(command)) return (Class) ENTRIES[i][1];
    }
    throw new IOException("Unknown command: " + command);
  }

  public Object read(InputStream in) throws IOException {
    DataInputStream input = new DataInputStream(in);
    String command = readText(input, 4);
    Class entry = getEntry(command);
    try {
      // Requests carry no status on the wire and are built with status 0.
      int status = isResponse(command) ? Integer.parseInt(readText(input, 4), 16) : 0;
      // The length is six hex digits, so at most 0xFFFFFF bytes. The data is read in full before
      // the constructor runs, so a constructor that reads too far hits the end of its own data
      // instead of the next message.
      byte[] data = new byte[Integer.parseInt(readText(input, 6), 16)];
      input.readFully(data);
      // getDeclaredConstructor reaches the package-private reading constructors. Any failure from
      // here on, including bad hex in the header, becomes an IOException naming the command; an
      // unknown command fails earlier, in getEntry.
      return entry.getDeclaredConstructor(int.class, DataInputStream.class)
          .newInstance(status, new DataInputStream(new ByteArrayInputStream(data)));
    }
    catch (Exception e) {
      throw new IOException("Cannot read message " + command, e);
    }
  }

  public void write(Object value, OutputStream out) throws IOException {
    Message message = (Message) value;
    String command = null;
    // The match is on the exact class, so the message's class must be listed in ENTRIES.
    for (int i = 0; i < ENTRIES.length && command == null; i++) {
      if (ENTRIES[i][1] == message.getClass()) command = (String) ENTRIES[i][0];
    }
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    message.writeData(new DataOutputStream(data));
    // For example, a CloseResponse with status 0 and no data gives the header CLS10000000000,
    // while a request gets no status digits.
    String header = command + (isResponse(command) ? String.format("%04X", message.status) : "") + String.format("%06X", data.size());
    out.write(header.getBytes("US-ASCII"));
    data.writeTo(out);
  }

  private static boolean isResponse(String command) {
    return command.charAt(3) == '1';
  }

  private static String readText(DataInputStream in, int length) throws IOException {
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes, "US-ASCII");
  }
}
