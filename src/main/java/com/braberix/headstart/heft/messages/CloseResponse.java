/*
 * The CLS1 response carries only a status; any data bytes are ignored.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

public class CloseResponse extends Message {

  public CloseResponse(int status) {
    super(status);
  }

  CloseResponse(int status, DataInputStream data) {
    super(status);
  }
}
