package com.braberix.headstart.spi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

/**
 * A blocking byte connection over an input/output stream pair (Bluetooth
 * stream, socket, in-memory pipe).
 */
public class SyncRawConnection {
    private final InputStream in;
    private final OutputStream out;
    private final Closeable resource;
    private boolean closed;

    /**
     * @param resource closed with the streams (the socket or Bluetooth connection), may be null
     */
    public SyncRawConnection(InputStream in, OutputStream out, Closeable resource) {
        this.in = in;
        this.out = out;
        this.resource = resource;
    }

    public SyncRawConnection(Socket socket) throws IOException {
        this(socket.getInputStream(), socket.getOutputStream(), socket);
    }

    /**
     * Two connections joined by in-memory pipes: what one writes the other reads.
     */
    public static SyncRawConnection[] pipe() throws IOException {
        Pipe there = Pipe.open(), back = Pipe.open();
        return new SyncRawConnection[] {
                new SyncRawConnection(Channels.newInputStream(back.source()), Channels.newOutputStream(there.sink()), null),
                new SyncRawConnection(Channels.newInputStream(there.source()), Channels.newOutputStream(back.sink()), null) };
    }

    /**
     * Reads up to len bytes; -1 at the end of the stream.
     */
    public int read(byte[] buffer, int offset, int len) throws IOException {
        return in.read(buffer, offset, len);
    }

    public void write(byte[] buffer, int offset, int len) throws IOException {
        out.write(buffer, offset, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Sets how long a read waits for data; 0 waits for ever.
     */
    public void setTimeout(int millis) throws IOException {
        if (resource instanceof Socket) ((Socket) resource).setSoTimeout(millis);
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        try {
            out.close();
            in.close();
            if (resource != null) resource.close();
        }
        catch (IOException ignored) {
            // the connection is gone either way
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public static class ConnectionInputStream extends InputStream {
        private final SyncRawConnection connection;

        public ConnectionInputStream(SyncRawConnection connection) {
            this.connection = connection;
        }

        public int read() throws IOException {
            byte[] b = new byte[1];
            return connection.read(b, 0, 1) <= 0 ? -1 : b[0] & 0xFF;
        }

        public int read(byte[] buffer, int offset, int len) throws IOException {
            return connection.read(buffer, offset, len);
        }
    }

    public static class ConnectionOutputStream extends OutputStream {
        private final SyncRawConnection connection;

        public ConnectionOutputStream(SyncRawConnection connection) {
            this.connection = connection;
        }

        public void write(int b) throws IOException {
            connection.write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] buffer, int offset, int len) throws IOException {
            connection.write(buffer, offset, len);
        }

        public void flush() throws IOException {
            connection.flush();
        }
    }
}
