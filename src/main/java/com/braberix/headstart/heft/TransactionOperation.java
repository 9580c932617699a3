/*
 * Runs one transaction against a device: it sends the request message and then receives and
 * dispatches device messages until one of them supplies a TransactionResult. Each message calls
 * back into the matching listener method through accept(this). Those methods serve the device's
 * requests, such as opening, writing, reading and closing a bureau connection, verifying a
 * signature, processing a shared secret and reporting device state. Each answers over the same
 * ClientConnection. The bureau connection opened by connectBureau is shared by the later send,
 * receive and close handlers and is closed when execute ends.
 */
package com.braberix.headstart.heft;

import com.braberix.headstart.api.DeviceStateListener;
import com.braberix.headstart.api.FinancialTransactionCancelledException;
import com.braberix.headstart.api.HeadstartDeviceConnection;
import com.braberix.headstart.api.SignatureVerificationException;
import com.braberix.headstart.api.SignatureVerifier;
import com.braberix.headstart.api.TimeoutHandler;
import com.braberix.headstart.eft.DeviceState;
import com.braberix.headstart.heft.messages.BureauConnectRequest;
import com.braberix.headstart.heft.messages.BureauReceiveRequest;
import com.braberix.headstart.heft.messages.BureauReceiveResponse;
import com.braberix.headstart.heft.messages.BureauSendRequest;
import com.braberix.headstart.heft.messages.BureauSendResponse;
import com.braberix.headstart.heft.messages.CancelledNotification;
import com.braberix.headstart.heft.messages.CloseRequest;
import com.braberix.headstart.heft.messages.CloseResponse;
import com.braberix.headstart.heft.messages.ConnectResponse;
import com.braberix.headstart.heft.messages.DeviceStateMessage;
import com.braberix.headstart.heft.messages.Message;
import com.braberix.headstart.heft.messages.SharedSecretRequest;
import com.braberix.headstart.heft.messages.SharedSecretResponse;
import com.braberix.headstart.heft.messages.SignatureRequest;
import com.braberix.headstart.heft.messages.SignatureResponse;
import com.braberix.headstart.heft.messages.TransactionResult;
import com.braberix.headstart.spi.BureauConnector;
import com.braberix.headstart.spi.ConnectionException;
import com.braberix.headstart.spi.ConnectionTimeoutException;
import com.braberix.headstart.spi.IgnorableException;
import com.braberix.headstart.spi.SharedSecretProcessor;
import com.braberix.headstart.spi.SyncRawConnection;
import com.braberix.util.Assert;
import com.braberix.util.ChainedException;
import com.braberix.util.IOTools;
import com.braberix.util.io.ByteArrayOutputStream;
import com.braberix.util.logging.ApplicationLogger;
import com.braberix.util.logging.Level;
import com.braberix.util.logging.Logger;

public class TransactionOperation implements DeviceStateMessage.Listener, SignatureRequest.Listener, BureauReceiveRequest.Listener,
    BureauConnectRequest.Listener, BureauSendRequest.Listener, CloseRequest.Listener, SharedSecretRequest.Listener, TransactionResult.Listener,
    CancelledNotification.Listener {

  private static final String ENCODING = "UTF-8";
  public static final int MILLIS_PER_SECOND = 1000;

  private static final Logger LOG = ApplicationLogger.getLogger("com.braberix.headstart.heft.TransactionOperation");

  private final HeadstartDeviceConnection deviceConnection;
  private final Message requestMessage;
  private final ClientConnection clientConnection;
  private final BureauConnector bureauConnector;
  private final DeviceStateListener deviceStateListener;
  private final SignatureVerifier signatureVerifier;
  private final TimeoutHandler timeoutHandler;
  private final SharedSecretProcessor sharedSecretProcessor;

  /**
   * Per-receive timeout handed to receiveWithTimeout, taken from connectionTimeoutMillis.
   */
  private final long timeoutMillis;
  
  /**
   * Set only by connectBureau; until then it is null, so a bureau write or read fails inside its
   * try block and is answered with a failure response.
   */
  private SyncRawConnection connection;
  /**
   * Non-null only after a TransactionResult has been dispatched; processMessages stops as soon as
   * it is set.
   */
  private TransactionResult result;
  
  
public 
TransactionOperation(HeadstartDeviceConnection deviceConnection, Message requestMessage, ClientConnection clientConnection,
	                BureauConnector bureauConnector, DeviceStateListener deviceStateListener, SignatureVerifier signatureVerifier, 
     SharedSecretProcessor sharedSecretProcessor, TimeoutHandler timeoutHandler, long connectionTimeoutMillis, long transactionTimeoutMillis){
	  super();
	    Assert.notNull(deviceConnection); this.deviceConnection = deviceConnection;
	    Assert.notNull(requestMessage); this.requestMessage = requestMessage;
	    Assert.notNull(clientConnection);  this.clientConnection = clientConnection;
	    Assert.notNull(bureauConnector); this.bureauConnector = bureauConnector;
	    Assert.notNull(deviceStateListener);  this.deviceStateListener = deviceStateListener;
	    Assert.notNull(signatureVerifier); this.signatureVerifier = signatureVerifier;
	    // A null handler falls back to the default one, so handleTimeout never has to check for
	    // null.
	    if (null == timeoutHandler) this.timeoutHandler = TimeoutHandler.DEFAULT_TIMEOUT_HANDLER;
	    else this.timeoutHandler = timeoutHandler;
	    Assert.notNull(sharedSecretProcessor); this.sharedSecretProcessor = sharedSecretProcessor;
	    // The connection timeout must be positive; transactionTimeoutMillis is not kept.
	    Assert.greater(connectionTimeoutMillis, 0L, "Bad timeout value."); 
	    this.timeoutMillis = connectionTimeoutMillis;
}


public TransactionResult execute() throws Exception {
	  // Clearing the result first lets a repeated execute wait for a new TransactionResult instead
	  // of returning the old one.
	  resetResult();
	  try {
	      sendRequest();
	      processMessages();
	      return result;
	    }
	    finally {
	      // Runs on success and on any exception, so an opened bureau connection is closed either
	      // way.
	      cleanup();
	    }
}


public void cancel() throws ConnectionException {
    // Writes the cancel frame straight to the device and returns at once; the receive loop keeps
    // running until the device delivers a result.
    clientConnection.sendCancel();
    LOG.log(Level.FINER, "Cancel request sent to PED");
}

public void handleCloseRequest(CloseRequest closeRequest) throws Exception {
    // The bureau link is closed before the device is told, so the device sees the reply only after
    // the close.
    closeConnection();
    clientConnection.send(new CloseResponse(1));
  }

public void sendBureauData(BureauSendRequest sendRequest) throws Exception {
    try {
      // Only BureauException is mapped to a failure reply (8); a failure of clientConnection.send
      // itself propagates and ends execute.
      logRequest(sendRequest.data);
      writeRequest(sendRequest);
      clientConnection.send(new BureauSendResponse(1));
    }
    catch (BureauException e) {
      logError("Error sending bureau data.", e);
      clientConnection.send(new BureauSendResponse(8));
    }
  }


public void receiveBureauData(BureauReceiveRequest request) throws Exception {
    try {
      byte[] response = readResponse(request);
      logResponse(response);
      clientConnection.send(new BureauReceiveResponse(1, response));
    }
    catch (BureauException e) {
      logError("Error receiving bureau data.", e);
      clientConnection.send(new BureauReceiveResponse(9, null));
    }
  }


public void connectBureau(BureauConnectRequest request) throws Exception {
    try {
      // timeoutSeconds is converted to milliseconds, e.g. 30 becomes 30000; a connector failure is
      // answered with ConnectResponse(7) instead of being thrown.
      connection = bureauConnector.openConnection(request.host, request.port, request.timeoutSeconds * MILLIS_PER_SECOND);
      clientConnection.send(new ConnectResponse(1));
    }
    catch (BureauConnector.ConnectorException e) {
      logError("Error connecting bureau.", e);
      clientConnection.send(new ConnectResponse(7));
    }
  }


public void verifySignature(SignatureRequest signatureRequest) throws Exception {
    try {
      // Flags of 0 select the two-argument verifier call and any other value passes the flags
      // along; the data is decoded as UTF-8 in both cases.
      if (signatureRequest.flags == 0) {
        signatureVerifier.verifySignature(deviceConnection, new String(signatureRequest.data, ENCODING));
      }
      else {
        signatureVerifier.verifySignature(deviceConnection, new String(signatureRequest.data, ENCODING), signatureRequest.flags);
      }
      clientConnection.send(new SignatureResponse(1));
    }
    catch (SignatureVerificationException e) {
      // Only a rejected signature is answered (19); any other exception from the verifier
      // propagates out of execute.
      clientConnection.send(new SignatureResponse(19));
    }
  }


/**
 * No result is set here, so the loop keeps waiting for a TransactionResult after a cancellation
 * notice.
 */
public void handleCancelled(CancelledNotification notification) throws FinancialTransactionCancelledException {
    // nothing to do
  }


public void handleDeviceState(DeviceStateMessage message) {
    notifyDeviceState(message.state);
  }


/**
 * Called through dispatch when a TransactionResult arrives; setting it ends processMessages.
 */
public void setResult(TransactionResult result) {
    this.result = result;
  }


public void processSharedSecret(SharedSecretRequest request) throws Exception {
    logSharedSecretProcessing();
    try {
      SharedSecretProcessor.SecretHolder holder = sharedSecretProcessor.processSharedSecret(request.data);
      clientConnection.send(new SharedSecretResponse(1, holder.secret, holder.checkValue));
    }
    catch (Exception e) {
      logError("Error shared secret processing: ", e);
      clientConnection.send(new SharedSecretResponse(3, null, null));
    }
  }

  private void resetResult() {
    result = null;
  }

  private void sendRequest() throws Exception {
    clientConnection.send(requestMessage);
  }

  private void processMessages() throws Exception {
    // A do-while makes at least one message be received even if a result was somehow present;
    // ignorable messages neither end the loop nor reach a handler.
    do {
      try {
        dispatch(receiveMessage());
      }
      catch (IgnorableException ignored) {
        // skip and wait for the next message
      }
    }
    while (!hasResult());
  }

  private void cleanup() {
    closeConnection();
  }


  private Message receiveMessage() throws Exception {
    // Loops only on timeouts the handler accepts; a retry resumes the ReadFrameExchange that
    // ClientConnection kept pending from the timed-out attempt, rather than starting a new one.
    for (; ; ) {
      try {
        return clientConnection.receiveWithTimeout(timeoutMillis);
      }
      catch (ConnectionTimeoutException e) {
        handleTimeout(e);
      }
    }
  }

  private void dispatch(Message message) throws Exception {
    message.accept(this);
  }

  private void handleTimeout(ConnectionTimeoutException e) throws Exception {
    // When the handler returns false, the timeout is rethrown and ends execute, with cleanup still
    // run.
    if (!timeoutHandler.handleTimeout(e)) {
      throw e;
    }
  }

  private boolean hasResult() {
    return result != null;
  }

  private void writeRequest(BureauSendRequest request) throws BureauException {
    try {
      // The bureau timeout is reset from each request, so the send and receive steps can use
      // different limits.
      connection.setTimeout(request.timeoutSeconds * MILLIS_PER_SECOND);
      connection.write(request.data, 0, request.data.length);
      connection.flush();
    }
    catch (Exception e) {
      throw new BureauException(e);
    }
  }

  private byte[] readResponse(BureauReceiveRequest request) throws BureauException {
    try {
      connection.setTimeout(request.timeoutSeconds * MILLIS_PER_SECOND);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Collects whatever IOTools.copy reads from the bureau connection into one array; a read
      // timeout or any other failure becomes a BureauException.
      IOTools.copy(new SyncRawConnection.ConnectionInputStream(connection), stream, 128);
      return stream.toByteArray();
    }
    catch (Exception e) {
      throw new BureauException(e);
    }
  }

  private void closeConnection() {
    // Called both on a CloseRequest and in cleanup, and the reference is not cleared, so both
    // paths can close the same connection.
    if (connection != null) {
      connection.close();
    }
  }

  private void notifyDeviceState(DeviceState state) {
    if (LOG.isLoggable(Level.FINE)) LOG.log(Level.FINE, "State of financial transaction changed: " + state);
    deviceStateListener.onDeviceState(deviceConnection, state);
  }


  private void logSharedSecretProcessing() {
    if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Shared secret processing ...");
  }

  private void logResponse(byte[] bytes) {
    // Uses the platform default charset, unlike the UTF-8 used for signature data.
    if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Response from bureau: " + new String(bytes));
  }

  private void logRequest(byte[] bytes) {
    if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Request to bureau: " + new String(bytes));
  }

  private void logError(String message, Throwable e) {
    // The message and exception are concatenated without a separator, so callers end their message
    // with ": " or ".".
    if (LOG.isLoggable(Level.WARNING)) LOG.log(Level.WARNING, message + e);
  }

  /**
   * Marks bureau I/O failures so that send and receive handlers can turn them into failure replies
   * while other exceptions propagate.
   */
  private static class BureauException extends ChainedException {

    private BureauException(Throwable cause) {
      super(cause);
    }
  }

}
