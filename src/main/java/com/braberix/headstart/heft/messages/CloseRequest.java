/*
 * A CLS0 message with no data and status 0; accept passes it to handleCloseRequest on its
 * Listener.
 */
package com.braberix.headstart.heft.messages;

import java.io.DataInputStream;

public class CloseRequest extends Message {

  public interface Listener {
    void handleCloseRequest(CloseRequest message) throws Exception;
  }

  public CloseRequest() {
    super(0);
  }

  CloseRequest(int status, DataInputStream data) {
    this();
  }

  public void accept(Object listener) throws Exception {
    ((Listener) listener).handleCloseRequest(this);
  }
}
