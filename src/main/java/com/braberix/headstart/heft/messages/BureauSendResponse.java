/*
 * The BSD1 response carries only a status; the reading constructor ignores any data bytes.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

public class BureauSendResponse extends Message {

  public BureauSendResponse(int status) {
    super(status);
  }

  BureauSendResponse(int status, DataInputStream data) {
    super(status);
  }
}
