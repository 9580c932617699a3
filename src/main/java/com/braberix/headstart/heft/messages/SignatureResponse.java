/*
 * The reply to a signature request; it carries only its status and writes no data.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

public class SignatureResponse extends Message {

  public SignatureResponse(int status) {
    super(status);
  }

  SignatureResponse(int status, DataInputStream data) {
    super(status);
  }
}
