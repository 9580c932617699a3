package com.braberix.headstart.heft;

import com.braberix.headstart.heft.frames.MessageFrame;
import com.braberix.headstart.heft.frames.ReadFrameExchange;
import com.braberix.headstart.heft.frames.WriteFrameExchange;
import com.braberix.headstart.heft.messages.IdleRequest;
import com.braberix.headstart.heft.messages.Message;
import com.braberix.headstart.spi.ConnectionException;
import com.braberix.headstart.spi.ConnectionTimeoutException;
import com.braberix.headstart.spi.SyncRawConnection;
import com.braberix.util.Assert;
import com.braberix.util.io.ByteArrayOutputStream;
import com.braberix.util.io.DataCodec;
import com.braberix.util.logging.ApplicationLogger;
import com.braberix.util.logging.Level;
import com.braberix.util.logging.Logger;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.TimeoutException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Messages are encoded and decoded with requestCodec, while framing and acknowledgement go through
 * responseCodec.
 */
public class ClientConnection {

  private static final Logger LOG = ApplicationLogger.getLogger("com.braberix.headstart.heft.ClientConnection");

  private final SyncRawConnection connection;
  private final InputStream inputStream;
  private final OutputStream outputStream;

  private final DataCodec requestCodec;
  private final DataCodec responseCodec;

  private final int frameSize;
  /**
   * Not final because setIdleLength can change it; the new value applies from the next send or
   * sendCancel.
   */
  private int idleLength;

  private final long writeTimeoutMillis;
  private final long readTimeoutMillis;
  
public 
ClientConnection(SyncRawConnection connection, DataCodec requestCodec, 
                                                DataCodec responseCodec, int idleLength, int frameSize, 
					                            long writeTimeoutMillis, long readTimeoutMillis) {
    this.connection = connection;
    inputStream = new SyncRawConnection.ConnectionInputStream(this.connection);
    outputStream = new SyncRawConnection.ConnectionOutputStream(this.connection);
    this.requestCodec = requestCodec;
    this.responseCodec = responseCodec;
    this.frameSize = frameSize;
    this.idleLength = idleLength;
    this.writeTimeoutMillis = writeTimeoutMillis;
    this.readTimeoutMillis = readTimeoutMillis;
  }

 /**
  * Sends message to remote side.
  *
  * @param message message to send
  * @throws ConnectionException when connection broken
  */
public void send(Message message) throws ConnectionException {
    try {
      logOutgoing(message);
      byte[] encodedMessage = encode(message);
      // A fresh exchange per send picks up the current idleLength.
      WriteFrameExchange sendFrameExchange = new WriteFrameExchange(inputStream, outputStream, responseCodec,
                                                                                      idleLength, writeTimeoutMillis, frameSize);
      sendFrameExchange.send(encodedMessage);
    }
    catch (Exception e) {
      // Every failure, encoding errors included, reaches the caller as a ConnectionException.
      throw new ConnectionException(e);
    }
  }


  /**
   * Writes one frame directly instead of using WriteFrameExchange, so it does not wait for any
   * acknowledgement.
   */
  void sendCancel() throws ConnectionException {
    try {
    	IdleRequest cancel = new IdleRequest();
      logOutgoing(cancel);
      byte[] bytes = encode(cancel);
      // The encoded cancel must be shorter than idleLength.
      Assert.greater(idleLength, bytes.length, "Idle request length cannot be more than " + idleLength);
      MessageFrame frame = new MessageFrame(bytes, false);
      responseCodec.write(frame, outputStream);
    }
    catch (IOException e) {
      throw new ConnectionException("Error while sending transaction cancel request", e);
    }
  }


  /**
   * Receives message from remote side. Blocks until a message is received or the connection fails.
   *
   * @return message received
   * @throws ConnectionException if connection fails
   */
  public Message receive() throws ConnectionException {
    return receiveWithTimeout(readTimeoutMillis);
  }


  /**
   * Kept when an exchange throws, so the next receive call resumes the same exchange, with its
   * original timeout, instead of starting a new read; cleared only after a successful read.
   */
  ReadFrameExchange pendingReceive=null;

  /**
   * Receives message from remote side within the time frame. This method block until message retrieved, or error occurs. If there no data received during this time
   * then {@link com.braberix.headstart.spi.ConnectionTimeoutException} raised.
   *
   * @param timeoutMs timeout between reads
   * @return message received
   * @throws ConnectionTimeoutException if connection has timed out
   * @throws ConnectionException        if connection broken
   */
  public Message receiveWithTimeout(long timeoutMs) throws ConnectionException {
    try {
      if(null == pendingReceive) {
      	pendingReceive = new ReadFrameExchange(inputStream, outputStream, responseCodec, timeoutMs);
      }
      byte[] responseBytes = pendingReceive.exchange();
      pendingReceive = null;
      Message responseMessage = decode(responseBytes);
      logIncoming(responseMessage);
      return responseMessage;
    }
    catch (ExecutionException e) {
      // Unwraps the cause so callers see the underlying failure.
      throw new ConnectionException(e.getCause());
    }
    catch (TimeoutException e) {
      // Callers can catch this and call again, which continues the still pending exchange.
      throw new ConnectionTimeoutException();
     }
    catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  /**
   * Sends message to remote side and returns its response.
   *
   * @param request message to remote side
   * @return response from remote side
   * @throws ConnectionException if connection broken
   * @see #send(Message)
   * @see #receive()
   */
  public Message sendAndReceive(Message request) throws ConnectionException {
    // The reply wait is bounded by readTimeoutMillis.
    send(request);
    return receive();
  }


  /**
   * Closes this connection to remote side.
   */
  public void close() {
    connection.close();
  }

public boolean isClosed() {
    return connection.isClosed();
  }


  public void setIdleLength(int idleLength) {
    this.idleLength = idleLength;
  }

  private byte[] encode(Message message) throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    requestCodec.write(message, stream);
    return stream.toByteArray();
  }

  /**
   * Uses requestCodec, the same codec as encode.
   */
  private Message decode(byte[] bytes) throws Exception {
    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
    return (Message) requestCodec.read(stream);
  }

  private void logOutgoing(Message message) {
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Outgoing message: " + message);
    }
  }

  private void logIncoming(Message responseMessage) {
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Incoming message: " + responseMessage);
    }
  }

}
