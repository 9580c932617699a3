/*
 * The BCN1 response to a BureauConnectRequest carries only a status; its data is ignored.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

public class ConnectResponse extends Message {

  public ConnectResponse(int status) {
    super(status);
  }

  ConnectResponse(int status, DataInputStream data) {
    super(status);
  }
}
