/*
 * Drives HeftDeviceConnection against a scripted terminal over an in-memory pipe. connect opens
 * the device on one pipe end and leaves the other in terminalRaw, where a ClientConnection or raw
 * FrameCodec plays the terminal. A sale blocks until the terminal sends a TransactionResult, so it
 * runs on the executor while the test thread answers requests in the order the device expects.
 * Recorder appends every listener and signature callback to events, which each test compares with
 * the exact expected sequence. Further cases cover a NAK for a bad CRC, resends then a session end
 * without ACK, a read time-out and a late ACK.
 */
package com.braberix.headstart.heft;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.braberix.headstart.api.*;
import com.braberix.headstart.eft.DeviceState;
import com.braberix.headstart.heft.frames.*;
import com.braberix.headstart.heft.messages.*;
import com.braberix.headstart.spi.SharedSecretProcessor;
import com.braberix.headstart.spi.SyncRawConnection;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Every test fails after 30 seconds, so a read that never gets an answer fails instead of hanging.
 */
@Timeout(30)
class HeftDeviceConnectionTest {
  /**
   * Given to the device, and used again to compute the expected shared-secret answer
   * independently.
   */
  private static final byte[] SECRET = {5, 6, 7, 8};
  /**
   * Synchronized because callbacks arrive on the sale's executor thread while the test thread
   * reads and clears the list.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());
  /**
   * A cached pool lets the blocked sale and the bureau socket task run at the same time.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private SyncRawConnection terminalRaw;

  private final Recorder recorder = new Recorder();

  class Recorder implements DeviceStateListener, SignatureVerifier {
    public void onDeviceState(HeadstartDeviceConnection c, DeviceState state) { events.add("state:" + state.getStatusMessage()); }
    public void onTransactionCompleted(HeadstartDeviceConnection c, FinancialTransactionResult r) { events.add("completed:" + r.financialStatus); }
    public void onTransactionError(HeadstartDeviceConnection c, Throwable e) { events.add("error"); }
    public void verifySignature(HeadstartDeviceConnection c, String signature) { events.add("signature:" + signature); }
    public void verifySignature(HeadstartDeviceConnection c, String signature, int flags) { events.add("signature:" + signature + flags); }
  }

  /**
   * The tests shorten ackMillis to provoke resends and readMillis to provoke a read time-out.
   */
  private HeftDeviceConnection connect(long ackMillis, long readMillis) throws Exception {
    SyncRawConnection[] pipe = SyncRawConnection.pipe();
    terminalRaw = pipe[1];
    // Overriding openConnection makes connect use the pipe; each call builds a new pipe and
    // replaces terminalRaw, so a terminal side must be created after it.
    HeftDeviceConnection device = new HeftDeviceConnection(SECRET, ackMillis, readMillis) {
      protected SyncRawConnection openConnection() {
        return pipe[0];
      }
    };
    device.connect();
    return device;
  }

  @Test
  void saleAnswersEveryTerminalRequest() throws Exception {
    HeftDeviceConnection device = connect(2000, 5000);
    assertEquals(3, device.getState());
    ClientConnection terminal = HeftDeviceConnection.createClientConnection(terminalRaw, 2000, 5000);
    // The recorder serves as both listener and verifier; null means no read time-out handler.
    Future<FinancialTransactionResult> sale = executor.submit(() -> device.sale(1250, "0826", true, recorder, recorder, null));

    // The first thing the terminal sees must be the request: amount 1250 in currency code 0826,
    // cardholder present.
    FinancialTransactionRequest request = (FinancialTransactionRequest) terminal.receive();
    assertEquals("SALE 1250 0826 true", request.type + " " + request.amount + " " + request.currencyCode + " " + request.cardholderPresent);
    // A one-way message; it must reach the listener as state:Insert card.
    terminal.send(new DeviceStateMessage(new DeviceState(2, "Insert card")));
    // The signature bytes must reach the verifier as the String SIGNED before the device answers.
    assertEquals(1, terminal.sendAndReceive(new SignatureRequest(0, "SIGNED".getBytes("UTF-8"))).status);
    byte[] challenge = {1, 0x10, 2};
    SharedSecretResponse secret = (SharedSecretResponse) terminal.sendAndReceive(new SharedSecretRequest(challenge));
    // Recomputes the expected secret and check value from the same SECRET and challenge, so both
    // arrays must match byte for byte.
    SharedSecretProcessor.SecretHolder expected = new SharedSecretProcessor(SECRET).processSharedSecret(challenge);
    assertEquals(1, secret.status);
    assertArrayEquals(expected.secret, secret.secret);
    assertArrayEquals(expected.checkValue, secret.checkValue);

    // A loopback server on a free port with a backlog of one plays the bureau that the device is
    // told to connect to.
    try (ServerSocket bureau = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Future<String> bureauSide = executor.submit(() -> {
        try (Socket s = bureau.accept()) {
          // Reads exactly 10 bytes, the length of AUTH 12.50, then replies APPROVED.
          String got = new String(s.getInputStream().readNBytes(10), "UTF-8");
          s.getOutputStream().write("APPROVED".getBytes("UTF-8"));
          return got;
        }
      });
      String host = InetAddress.getLoopbackAddress().getHostAddress();
      assertEquals(1, terminal.sendAndReceive(new BureauConnectRequest(host, bureau.getLocalPort(), 5)).status);
      assertEquals(1, terminal.sendAndReceive(new BureauSendRequest("AUTH 12.50".getBytes("UTF-8"), 5)).status);
      // Proves the device relayed the bytes unchanged to the socket.
      assertEquals("AUTH 12.50", bureauSide.get(5, SECONDS));
      BureauReceiveResponse answer = (BureauReceiveResponse) terminal.sendAndReceive(new BureauReceiveRequest(5));
      assertEquals(1, answer.status);
      assertEquals("APPROVED", new String(answer.data, "UTF-8"));
    }
    assertEquals(1, terminal.sendAndReceive(new CloseRequest()).status);
    // The final one-way message ends the sale; its three strings become transactionStatus,
    // financialStatus and customerReceipt.
    terminal.send(new TransactionResult("SALE APPROVED", "AUTHORISED 12.50 GBP", "RECEIPT"));

    FinancialTransactionResult result = sale.get(10, SECONDS);
    assertEquals("SALE APPROVED|AUTHORISED 12.50 GBP|RECEIPT",
        result.transactionStatus + "|" + result.financialStatus + "|" + result.customerReceipt);
    // The signature falls between the state and the completion, and completion is reported once.
    assertEquals(List.of("state:Insert card", "signature:SIGNED", "completed:AUTHORISED 12.50 GBP"), events);
  }

  @Test
  void badCrcMissingAckAndReadTimeout() throws Exception {
    // Builds and reads raw frames directly, so the test can corrupt one and see the
    // acknowledgement frames.
    FrameCodec frames = new FrameCodec(new Crc());
    // a frame with a bad CRC is answered with NAK, the resent one is taken
    HeftDeviceConnection device = connect(2000, 5000);
    ClientConnection terminal = HeftDeviceConnection.createClientConnection(terminalRaw, 2000, 5000);
    Future<FinancialTransactionResult> sale = executor.submit(() -> device.sale(500, "0978", false, recorder, recorder, null));
    // Discards the sale request; only the frames that follow matter here.
    terminal.receive();
    ByteArrayOutputStream message = new ByteArrayOutputStream(), frame = new ByteArrayOutputStream();
    new MessageCodec().write(new DeviceStateMessage(new DeviceState(1, "Garbled")), message);
    frames.write(new MessageFrame(message.toByteArray(), false), frame);
    byte[] bytes = frame.toByteArray();
    // Flipping the low bit of the last byte corrupts the frame so its CRC check fails.
    bytes[bytes.length - 1] ^= 1;
    terminalRaw.write(bytes, 0, bytes.length);
    terminalRaw.flush();
    assertInstanceOf(NegativeAcknowledgmentFrame.class, frames.read(new SyncRawConnection.ConnectionInputStream(terminalRaw)));
    // Only state:Resent is recorded, so the corrupted message never reached the listener.
    terminal.send(new DeviceStateMessage(new DeviceState(1, "Resent")));
    terminal.send(new TransactionResult("SALE APPROVED", "AUTHORISED", ""));
    sale.get(10, SECONDS);
    assertEquals(List.of("state:Resent", "completed:AUTHORISED"), events);

    // no ACK within the attempts: the frame is sent 3 times, then the session is ended
    events.clear();
    HeftDeviceConnection unanswered = connect(200, 5000);
    // Runs on the test thread since nobody answers; the pipe holds the device's frames until they
    // are read below.
    assertThrows(HeadstartOperationException.class, () -> unanswered.refund(100, "0826", true, recorder, recorder, null));
    InputStream in = new SyncRawConnection.ConnectionInputStream(terminalRaw);
    // Three copies of the same message frame, then the session end.
    for (int i = 0; i < 3; i++) assertInstanceOf(MessageFrame.class, frames.read(in));
    assertInstanceOf(SessionEndFrame.class, frames.read(in));
    assertEquals(List.of("error"), events);

    // a read time-out that the handler does not extend ends the transaction
    events.clear();
    HeftDeviceConnection silent = connect(2000, 300);
    // The device side reads with a 300 ms time-out; this terminal side keeps 5000.
    ClientConnection quiet = HeftDeviceConnection.createClientConnection(terminalRaw, 2000, 5000);
    List<Object> timeouts = new ArrayList<>();
    Future<?> failed = executor.submit(() -> assertThrows(HeadstartOperationException.class,
        () -> silent.sale(100, "0826", true, recorder, recorder, t -> timeouts.add(t) && false)));
    // Takes the request and then sends nothing, letting the device's read time out.
    quiet.receive();
    failed.get(10, SECONDS);
    // The handler is called exactly once before the sale fails.
    assertEquals(1, timeouts.size());
    assertEquals(List.of("error"), events);
  }

  @Test
  void lateAckIsTakenWhenTheFrameIsResent() throws Exception {
    SyncRawConnection[] pipe = SyncRawConnection.pipe();
    FrameCodec frames = new FrameCodec(new Crc());
    // A 300 ms ACK time-out makes the sender resend the CloseRequest before any ACK is written.
    Future<?> sent = executor.submit(() -> { HeftDeviceConnection.createClientConnection(pipe[0], 300, 5000).send(new CloseRequest()); return null; });
    InputStream in = new SyncRawConnection.ConnectionInputStream(pipe[1]);
    // the ACK of the first send comes after its time-out, once the frame has been resent
    for (int i = 0; i < 2; i++) assertInstanceOf(MessageFrame.class, frames.read(in));
    // Written straight to the far pipe end after both copies were read; send must still finish.
    frames.write(new PositiveAcknowledgmentFrame(), new SyncRawConnection.ConnectionOutputStream(pipe[1]));
    sent.get(10, SECONDS);
  }
}
