package com.braberix.headstart.heft;

import com.braberix.headstart.api.DeviceStateListener;
import com.braberix.headstart.api.FinancialTransactionResult;
import com.braberix.headstart.api.HeadstartDeviceConnection;
import com.braberix.headstart.api.HeadstartOperationException;
import com.braberix.headstart.api.SignatureVerifier;
import com.braberix.headstart.api.TimeoutHandler;
import com.braberix.headstart.heft.frames.Crc;
import com.braberix.headstart.heft.frames.FrameCodec;
import com.braberix.headstart.heft.messages.FinancialTransactionRequest;
import com.braberix.headstart.heft.messages.MessageCodec;
import com.braberix.headstart.heft.messages.TransactionResult;
import com.braberix.headstart.spi.BureauConnector;
import com.braberix.headstart.spi.SharedSecretProcessor;
import com.braberix.headstart.spi.SyncRawConnection;

import java.io.IOException;

/**
 * A connection to a terminal speaking HEFT. Subclasses open the raw connection
 * (Bluetooth, in-memory pipe).
 */
public abstract class HeftDeviceConnection implements HeadstartDeviceConnection {

  /** Data bytes in one message frame (ClientConnection's idleLength). */
  public static final int FRAME_DATA_LENGTH = 256;
  /** Sends of a frame before the session is ended (ClientConnection's frameSize). */
  public static final int FRAME_ATTEMPTS = 3;
  /** Time-outs for a terminal: acknowledgment of a frame, and the next message of a transaction. */
  public static final long ACK_TIMEOUT_MILLIS = 5000;
  public static final long READ_TIMEOUT_MILLIS = 60000;

  private final SharedSecretProcessor sharedSecretProcessor;
  private final BureauConnector bureauConnector = new BureauConnector();
  private final long ackTimeoutMillis;
  private final long readTimeoutMillis;

  private ClientConnection clientConnection;
  private int state = DISCONNECTED;

  /**
   * @param sharedSecret      answers the terminal's shared-secret requests, may be null
   * @param ackTimeoutMillis  how long a sent frame waits for its acknowledgment
   * @param readTimeoutMillis how long a transaction waits for the terminal's next message before asking the TimeoutHandler
   */
  public HeftDeviceConnection(byte[] sharedSecret, long ackTimeoutMillis, long readTimeoutMillis) {
    this.sharedSecretProcessor = new SharedSecretProcessor(sharedSecret);
    this.ackTimeoutMillis = ackTimeoutMillis;
    this.readTimeoutMillis = readTimeoutMillis;
  }

  protected abstract SyncRawConnection openConnection() throws IOException;

  /** The HEFT client over a raw connection, as both ends of the link use it. */
  public static ClientConnection createClientConnection(SyncRawConnection connection, long ackTimeoutMillis, long readTimeoutMillis) {
    return new ClientConnection(connection, new MessageCodec(), new FrameCodec(new Crc()), FRAME_DATA_LENGTH, FRAME_ATTEMPTS,
        ackTimeoutMillis, readTimeoutMillis);
  }

  public synchronized void connect() throws HeadstartOperationException {
    if (state == CONNECTED) return;
    state = CONNECTING;
    try {
      clientConnection = createClientConnection(openConnection(), ackTimeoutMillis, readTimeoutMillis);
      state = CONNECTED;
    }
    catch (Exception e) {
      state = DISCONNECTED;
      throw new HeadstartOperationException("Cannot connect to the terminal: " + e, e);
    }
  }

  public int getState() {
    return state;
  }

  public FinancialTransactionResult sale(int amount, String currencyCode, boolean cardholderPresent, DeviceStateListener listener,
      SignatureVerifier verifier, TimeoutHandler timeoutHandler) throws HeadstartOperationException {
    return execute(new FinancialTransactionRequest(FinancialTransactionRequest.SALE, amount, currencyCode, cardholderPresent),
        listener, verifier, timeoutHandler);
  }

  public FinancialTransactionResult refund(int amount, String currencyCode, boolean cardholderPresent, DeviceStateListener listener,
      SignatureVerifier verifier, TimeoutHandler timeoutHandler) throws HeadstartOperationException {
    return execute(new FinancialTransactionRequest(FinancialTransactionRequest.REFUND, amount, currencyCode, cardholderPresent),
        listener, verifier, timeoutHandler);
  }

  private FinancialTransactionResult execute(FinancialTransactionRequest request, DeviceStateListener listener,
      SignatureVerifier verifier, TimeoutHandler timeoutHandler) throws HeadstartOperationException {
    FinancialTransactionResult result;
    try {
      if (state != CONNECTED) throw new IllegalStateException("Not connected to the terminal");
      TransactionResult r = new TransactionOperation(this, request, clientConnection, bureauConnector, listener, verifier,
          sharedSecretProcessor, timeoutHandler, readTimeoutMillis, readTimeoutMillis).execute();
      result = new FinancialTransactionResult(r.transactionStatus, r.financialStatus, r.customerReceipt);
    }
    catch (Exception e) {
      listener.onTransactionError(this, e);
      throw new HeadstartOperationException(request.type + " failed: " + e, e);
    }
    listener.onTransactionCompleted(this, result);
    return result;
  }

  public synchronized void disconnect() {
    if (clientConnection != null) clientConnection.close();
    clientConnection = null;
    state = DISCONNECTED;
  }
}
