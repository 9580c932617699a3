/*
 * Carries a DeviceState as an int status and a UTF message, read back in that order into a new
 * DeviceState. The Message status stays 0, and the terminal's own status travels inside the data.
 * The status message must be non-null for writeUTF.
 */
package com.braberix.headstart.heft.messages;

import com.braberix.headstart.eft.DeviceState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeviceStateMessage extends Message {

  public interface Listener {
    void handleDeviceState(DeviceStateMessage message);
  }

  public final DeviceState state;

  public DeviceStateMessage(DeviceState state) {
    super(0);
    this.state = state;
  }

  DeviceStateMessage(int status, DataInputStream data) throws IOException {
    this(new DeviceState(data.readInt(), data.readUTF()));
  }

  void writeData(DataOutputStream out) throws IOException {
    out.writeInt(state.getStatus());
    out.writeUTF(state.getStatusMessage());
  }

  public void accept(Object listener) {
    ((Listener) listener).handleDeviceState(this);
  }
}
