/*
 * Runs the Headstart API through two implementations: MockHeadstart, which simulates a terminal
 * inside this JVM, and LocalHeadstart on the bluecove emulator, with the terminal run in a child
 * JVM. The test class is itself the discovery listener, state listener and signature verifier,
 * appending each callback to events so the tests can check order; its verifySignature methods do
 * nothing. Results are compared as status strings joined with a bar.
 */
package com.braberix.headstart.pc;

import static org.junit.jupiter.api.Assertions.*;

import com.braberix.headstart.api.*;
import com.braberix.headstart.eft.DeviceState;
import com.braberix.headstart.pc.local.LocalHeadstart;
import com.braberix.headstart.pc.simulator.MockHeadstart;
import com.braberix.util.HexFormat;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Two minutes, since one test starts a second JVM and runs Bluetooth discovery.
 */
@Timeout(120)
class TerminalsTest implements DeviceDiscoveryListener, DeviceStateListener, SignatureVerifier {
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());

  public void onDeviceFound(HeadstartDeviceDiscovery d, DeviceDescriptor device) { events.add("found:" + device.getName()); }
  public void onDiscoveryCompleted(HeadstartDeviceDiscovery d, Vector devices) { events.add("discovered:" + devices.size()); }
  public void onDeviceState(HeadstartDeviceConnection c, DeviceState state) { events.add("state:" + state.getStatusMessage()); }
  public void onTransactionCompleted(HeadstartDeviceConnection c, FinancialTransactionResult r) { events.add("completed:" + r.financialStatus); }
  public void onTransactionError(HeadstartDeviceConnection c, Throwable e) { events.add("error"); }
  public void verifySignature(HeadstartDeviceConnection c, String signature) {}
  public void verifySignature(HeadstartDeviceConnection c, String signature, int flags) {}

  @Test
  void simulatedSaleAndRefund() throws Exception {
    HeadstartDeviceConnection connection = new MockHeadstart().openDeviceConnection("BT", "btspp://device1", "EFT", null);
    connection.connect();
    assertEquals(3, connection.getState());
    FinancialTransactionResult sale = connection.sale(1250, "0826", true, this, this, null);
    assertEquals("SALE APPROVED|AUTHORISED 12.50 GBP", sale.transactionStatus + "|" + sale.financialStatus);
    // The receipt begins with the address given to openDeviceConnection; the message argument
    // prints the receipt when the check fails.
    assertTrue(sale.customerReceipt.startsWith("btspp://device1\nSALE\nAMOUNT 12.50 GBP\nAUTHORISED\n"), sale.customerReceipt);
    assertEquals(List.of("state:SALE 12.50 GBP: present card", "state:Card read, enter PIN", "state:Authorising SALE 12.50 GBP",
        "completed:AUTHORISED 12.50 GBP"), events);
    events.clear();
    // 700 in currency 0978 shows as 7.00 EUR, and false for the cardholder gives the CARDHOLDER
    // NOT PRESENT line.
    FinancialTransactionResult refund = connection.refund(700, "0978", false, this, this, null);
    assertEquals("REFUND APPROVED|REFUNDED 7.00 EUR", refund.transactionStatus + "|" + refund.financialStatus);
    assertTrue(refund.customerReceipt.contains("REFUND\nAMOUNT 7.00 EUR\nREFUNDED\nCARDHOLDER NOT PRESENT"), refund.customerReceipt);
    assertEquals("completed:REFUNDED 7.00 EUR", events.get(events.size() - 1));
    FinancialTransactionResult unknown = connection.sale(100, "0001", true, this, this, null);
    // The mock declines currency code 0001 and reports the raw amount and code.
    assertEquals("SALE DECLINED: UNKNOWN CURRENCY|DECLINED 100 0001", unknown.transactionStatus + "|" + unknown.financialStatus);
    connection.disconnect();
    assertEquals(1, connection.getState());
    // After disconnect the state is 1 and a sale throws instead of running.
    assertThrows(HeadstartOperationException.class, () -> connection.sale(100, "0826", true, this, this, null));
  }

  @Test
  void bluetoothTerminalOnTheEmulator() throws Exception {
    int port;
    // Opening port 0 and closing it picks a free port for the emulator's RMI registry, shared by
    // the child and this JVM.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // The child runs the same java binary and class path as the test.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process terminal = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dbluecove.emu.rmiRegistryPort=" + port,
        "stubs.PaymentTerminal", "Test PED", "0A0B0C").redirectErrorStream(true).start();
    DeviceDescriptor ped;
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(terminal.getInputStream()));
      // Blocks until the child prints a line ending in ready.
      for (String line = ""; !line.endsWith("ready"); line = out.readLine()) assertNotNull(line, "terminal ended");
      // Drains the rest of the child's output so it cannot block on a full pipe.
      new Thread(() -> {
        try { out.transferTo(Writer.nullWriter()); } catch (IOException ended) {}
      }).start();
      // Set before LocalHeadstart is first used, so bluecove starts on the emulator at the child's
      // registry port.
      System.setProperty("bluecove.stack", "emulator");
      System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));

      Headstart headstart = LocalHeadstart.getInstance();
      // USB discovery is rejected; only BT is served here.
      assertThrows(HeadstartOperationException.class, () -> headstart.getDeviceDiscovery("USB"));
      Vector devices = headstart.getDeviceDiscovery("BT").discoverDevices(this, false);
      assertEquals(List.of("found:Test PED", "discovered:1"), events);
      ped = (DeviceDescriptor) devices.get(0);
      assertEquals("Test PED", ped.getName());

      // The secret matches the hex the child was started with; changing its last byte gives a
      // decline, not an exception.
      HeadstartDeviceConnection connection = headstart.openDeviceConnection(ped, "EFT", HexFormat.hexToBytes("0A0B0C"));
      connection.connect();
      assertEquals(3, connection.getState());
      FinancialTransactionResult sale = connection.sale(990, "0826", true, this, this, null);
      assertEquals("SALE APPROVED|AUTHORISED 9.90 GBP", sale.transactionStatus + "|" + sale.financialStatus);
      assertTrue(sale.customerReceipt.startsWith("Test PED\nSALE\n"));
      connection.disconnect();

      HeadstartDeviceConnection wrongSecret = headstart.openDeviceConnection(ped, "EFT", HexFormat.hexToBytes("0A0B0D"));
      wrongSecret.connect();
      assertEquals("DECLINED 9.90 GBP", wrongSecret.sale(990, "0826", true, this, this, null).financialStatus);
      wrongSecret.disconnect();
    }
    finally {
      // Destroys the child even when an assertion failed, and waits so it is gone before the final
      // check.
      terminal.destroy();
      terminal.waitFor();
    }
    HeadstartDeviceConnection gone = LocalHeadstart.getInstance().openDeviceConnection(ped, "EFT", null);
    // With the terminal gone, connect throws and the state stays 1.
    assertThrows(HeadstartOperationException.class, gone::connect);
    assertEquals(1, gone.getState());
  }
}
