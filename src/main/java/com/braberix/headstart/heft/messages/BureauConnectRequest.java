/*
 * A request whose fields travel as UTF host, int port and int timeout; the reading constructor and
 * writeData must keep that order. Requests pass status 0, and MessageCodec writes no status for
 * BCN0. accept hands the message to a Listener and fails with ClassCastException for any other
 * listener type. host must be non-null, because writeUTF cannot encode null.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the PC to open a connection to the payment bureau for the terminal.
 */
public class BureauConnectRequest extends Message {

  public interface Listener {
    void connectBureau(BureauConnectRequest request) throws Exception;
  }

  public final String host;
  public final int port;
  public final int timeoutSeconds;

  public BureauConnectRequest(String host, int port, int timeoutSeconds) {
    super(0);
    this.host = host;
    this.port = port;
    this.timeoutSeconds = timeoutSeconds;
  }

  BureauConnectRequest(int status, DataInputStream data) throws IOException {
    this(data.readUTF(), data.readInt(), data.readInt());
  }

  void writeData(DataOutputStream out) throws IOException {
    out.writeUTF(host);
    out.writeInt(port);
    out.writeInt(timeoutSeconds);
  }

  public void accept(Object listener) throws Exception {
    ((Listener) listener).connectBureau(this);
  }
}
