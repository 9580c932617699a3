/*
 * The run loop owns one ClientConnection over the terminal's end of the pipe and answers only
 * FinancialTransactionRequest. answer sends device states and then the TransactionResult, and it
 * calls provesSecret between them when a secret is set; formatAmount supplies the amount text. The
 * terminal's connection is closed whenever the loop ends, whatever exception ends it.
 */
package com.braberix.headstart.pc.simulator;

import com.braberix.headstart.eft.DeviceState;
import com.braberix.headstart.heft.ClientConnection;
import com.braberix.headstart.heft.HeftDeviceConnection;
import com.braberix.headstart.heft.messages.DeviceStateMessage;
import com.braberix.headstart.heft.messages.FinancialTransactionRequest;
import com.braberix.headstart.heft.messages.Message;
import com.braberix.headstart.heft.messages.SharedSecretRequest;
import com.braberix.headstart.heft.messages.SharedSecretResponse;
import com.braberix.headstart.heft.messages.TransactionResult;
import com.braberix.headstart.spi.ConnectionTimeoutException;
import com.braberix.headstart.spi.SharedSecretProcessor;
import com.braberix.headstart.spi.SyncRawConnection;
import com.braberix.util.TimestampStrings;
import com.braberix.util.logging.ApplicationLogger;
import com.braberix.util.logging.Level;
import com.braberix.util.logging.Logger;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;

/**
 * A payment terminal in software. It serves one HEFT connection with the SDK's
 * own codecs: each sale or refund gets device states and then a transaction
 * result computed from the request. With a shared secret the terminal first
 * challenges the PC and declines when the answer does not prove that secret.
 */
public class SimulatedTerminal implements Runnable {

  private static final Logger LOG = ApplicationLogger.getLogger("com.braberix.headstart.pc.simulator.SimulatedTerminal");

  private final String name;
  private final byte[] sharedSecret;
  private final SyncRawConnection connection;

  public SimulatedTerminal(String name, byte[] sharedSecret, SyncRawConnection connection) {
    this.name = name;
    this.sharedSecret = sharedSecret;
    this.connection = connection;
  }

  public void run() {
    // Built with the same codecs and timeouts as the PC side, so both ends frame and time out
    // alike.
    ClientConnection pc = HeftDeviceConnection.createClientConnection(connection, HeftDeviceConnection.ACK_TIMEOUT_MILLIS,
        HeftDeviceConnection.READ_TIMEOUT_MILLIS);
    try {
      for (; ; ) {
        Message request;
        try {
          request = pc.receive();
        }
        catch (ConnectionTimeoutException idle) {
          continue;
        }
        // Any other message, such as an IdleRequest, is read and dropped.
        if (request instanceof FinancialTransactionRequest) answer(pc, (FinancialTransactionRequest) request);
      }
    }
    catch (Exception e) {
      // Any other exception ends the terminal; it is logged only at FINE, and the finally block
      // closes the terminal's end.
      LOG.log(Level.FINE, "Terminal " + name + ": connection ended: " + e);
    }
    finally {
      connection.close();
    }
  }

  private void answer(ClientConnection pc, FinancialTransactionRequest request) throws Exception {
    String amount = formatAmount(request.amount, request.currencyCode);
    // An unknown currency still gets a declined result, with the raw amount and code as text; for
    // example, 500 and "ABC" show "500 ABC".
    String refusal = amount == null ? "UNKNOWN CURRENCY" : null;
    if (amount == null) amount = request.amount + " " + request.currencyCode;
    pc.send(new DeviceStateMessage(new DeviceState(1, request.type + " " + amount + ": present card")));
    // The challenge runs only when the terminal has a secret and nothing has refused yet, and
    // always after the first state has been sent.
    if (refusal == null && sharedSecret != null && !provesSecret(pc)) refusal = "SHARED SECRET MISMATCH";
    // A refused transaction skips the card and authorisation states and goes straight to its
    // result.
    if (refusal == null) {
      pc.send(new DeviceStateMessage(new DeviceState(2, "Card read, enter PIN")));
      pc.send(new DeviceStateMessage(new DeviceState(3, "Authorising " + request.type + " " + amount)));
    }
    // REFUND becomes REFUNDED, and any other accepted type becomes AUTHORISED.
    String outcome = refusal != null ? "DECLINED" : FinancialTransactionRequest.REFUND.equals(request.type) ? "REFUNDED" : "AUTHORISED";
    Date now = new Date();
    String receipt = name + "\n" + request.type + "\nAMOUNT " + amount + "\n" + outcome + (refusal != null ? ": " + refusal : "")
        + "\nCARDHOLDER " + (request.cardholderPresent ? "PRESENT" : "NOT PRESENT") + "\n" + TimestampStrings.formatDate(now) + " "
        + TimestampStrings.formatTime(now) + "\n";
    // For example, a refund of 500 in "840" sends transactionStatus "REFUND APPROVED" and
    // financialStatus "REFUNDED 5.00 USD", and the receipt repeats the outcome with its refusal
    // reason.
    pc.send(new TransactionResult(request.type + (refusal != null ? " DECLINED: " + refusal : " APPROVED"), outcome + " " + amount, receipt));
  }

  private boolean provesSecret(ClientConnection pc) throws Exception {
    // Each transaction gets a new random 16-byte challenge.
    byte[] challenge = new byte[16];
    new SecureRandom().nextBytes(challenge);
    Message response = pc.sendAndReceive(new SharedSecretRequest(challenge));
    SharedSecretProcessor.SecretHolder expected = new SharedSecretProcessor(sharedSecret).processSharedSecret(challenge);
    // Passes only for a SharedSecretResponse with status 1 whose secret and checkValue both equal
    // what SharedSecretProcessor computes from this terminal's own secret.
    return response instanceof SharedSecretResponse && response.status == 1
        && Arrays.equals(expected.secret, ((SharedSecretResponse) response).secret)
        && Arrays.equals(expected.checkValue, ((SharedSecretResponse) response).checkValue);
  }

  /** The amount in the currency's major units and its ISO code, null for an unknown ISO 4217 numeric code. */
  static String formatAmount(int minorUnits, String currencyCode) {
    for (Currency currency : Currency.getAvailableCurrencies()) {
      // The digit check runs before parseInt, so a non-numeric code cannot throw; it matches no
      // currency and the method returns null.
      if (currencyCode.matches("\\d{3,4}") && currency.getNumericCode() == Integer.parseInt(currencyCode)) {
        // getDefaultFractionDigits gives -1 for pseudo-currencies, and Math.max keeps the scale at
        // 0. For example, 1234 in "392" gives "1234 JPY", and in "978" it gives "12.34 EUR".
        return BigDecimal.valueOf(minorUnits, Math.max(0, currency.getDefaultFractionDigits())).toPlainString() + " "
            + currency.getCurrencyCode();
      }
    }
    return null;
  }
}
