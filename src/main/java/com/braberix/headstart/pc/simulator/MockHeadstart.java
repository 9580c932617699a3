/*
 * Each connection's openConnection makes a fresh in-memory pipe and starts a SimulatedTerminal
 * thread on the far end, so every connect gets its own terminal. The same sharedSecret array goes
 * to both the connection and the terminal, so both ends hold one secret.
 */
package com.braberix.headstart.pc.simulator;

import com.braberix.headstart.api.HeadstartDeviceConnection;
import com.braberix.headstart.api.HeadstartOperationException;
import com.braberix.headstart.heft.HeftDeviceConnection;
import com.braberix.headstart.spi.SyncRawConnection;

import java.io.IOException;

/**
 * Opens HEFT device connections to a terminal simulated in this JVM, over an in-memory pipe.
 */
public class MockHeadstart {

  public HeadstartDeviceConnection openDeviceConnection(String type, final String url, String protocol, final byte[] sharedSecret)
      throws HeadstartOperationException {
    // Only type "BT" with protocol "EFT" is accepted; anything else fails before a connection
    // exists.
    if (!"BT".equals(type) || !"EFT".equals(protocol)) {
      throw new HeadstartOperationException("Unsupported device type or protocol: " + type + ", " + protocol);
    }
    return new HeftDeviceConnection(sharedSecret, HeftDeviceConnection.ACK_TIMEOUT_MILLIS, HeftDeviceConnection.READ_TIMEOUT_MILLIS) {
      protected SyncRawConnection openConnection() throws IOException {
        SyncRawConnection[] pipe = SyncRawConnection.pipe();
        Thread terminal = new Thread(new SimulatedTerminal(url, sharedSecret, pipe[1]), "Simulated terminal " + url);
        // The thread is a daemon, so a terminal that is still waiting does not keep the JVM alive.
        terminal.setDaemon(true);
        terminal.start();
        return pipe[0];
      }
    };
  }
}
