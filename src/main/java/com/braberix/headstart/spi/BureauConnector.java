/*
 * Opens a TCP connection to the bureau within the given connect time-out and wraps the socket in a
 * SyncRawConnection. An IOException from connecting or from getting the socket's streams closes
 * the socket and is rethrown as a ConnectorException.
 */
package com.braberix.headstart.spi;

import com.braberix.util.ChainedException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the socket connections to the payment bureau that the terminal asks for.
 */
public class BureauConnector {
    public SyncRawConnection openConnection(String host, int port, int timeoutMillis) throws ConnectorException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return new SyncRawConnection(socket);
        }
        catch (IOException e) {
            // Closing here frees the unconnected socket; a close error is dropped so the connect
            // error is the one reported.
            try { socket.close(); } catch (IOException ignored) {}
            throw new ConnectorException(e);
        }
    }

    public static class ConnectorException extends ChainedException {
        public ConnectorException(Throwable cause) {
            super(cause);
        }
    }
}
