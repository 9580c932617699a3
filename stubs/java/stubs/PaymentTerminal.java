/*
 * Stand-in for the payment terminal: a Bluetooth PED speaking HEFT. It runs on
 * BlueCove's emulator stack (bluecove-emu) and hosts the emulator's RMI server,
 * so that programs in other JVMs on this machine share its emulated Bluetooth.
 * It offers a serial port (SPP) service under the terminal name and answers
 * every connection with the SDK's SimulatedTerminal.
 *
 *   java stubs.PaymentTerminal TERMINAL_NAME [SHARED_SECRET_HEX]
 *
 * It sets bluecove.stack=emulator and bluecove.emu.rmiRegistry=true unless given;
 * the RMI registry listens on port 8090, or on -Dbluecove.emu.rmiRegistryPort.
 * A program that discovers and connects to it runs with -Dbluecove.stack=emulator
 * (and the same bluecove.emu.rmiRegistryPort if not 8090).
 */
package stubs;

import com.braberix.headstart.pc.simulator.SimulatedTerminal;
import com.braberix.headstart.spi.SyncRawConnection;
import com.braberix.util.HexFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class PaymentTerminal {

    /** The terminal's bluecove.deviceID: the emulator gives it the address 0B1000000000 + ID. */
    private static final long DEVICE_ID = 1;

    public static void main(String[] args) throws Exception {
        String name = args[0];
        byte[] sharedSecret = args.length > 1 ? HexFormat.hexToBytes(args[1]) : null;
        System.getProperties().putIfAbsent("bluecove.stack", "emulator");
        System.getProperties().putIfAbsent("bluecove.emu.rmiRegistry", "true");
        System.getProperties().putIfAbsent("java.rmi.server.hostname", "localhost");
        // the emulator server names its devices from this file (ADDRESS.deviceName)
        Properties emulator = new Properties();
        emulator.setProperty(String.format("%012X.deviceName", 0x0B1000000000L + DEVICE_ID), name);
        emulator.setProperty("deviceInquiryDuration", "2");
        emulator.setProperty("deviceInquiryRandomDelay", "false");
        File file = File.createTempFile("bluecove-emulator", ".properties");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            emulator.store(out, "BlueCove emulator settings of the payment terminal stand-in");
        }
        System.setProperty("bluecove.emulator.properties", file.getPath());
        System.setProperty("bluecove.deviceID", String.valueOf(DEVICE_ID));

        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=" + name);
        System.out.println("Payment terminal " + local.getFriendlyName() + " (" + local.getBluetoothAddress() + ") ready");
        for (int i = 1; ; i++) {
            StreamConnection connection = notifier.acceptAndOpen();
            new Thread(new SimulatedTerminal(name, sharedSecret, new SyncRawConnection(connection.openInputStream(),
                    connection.openOutputStream(), connection::close)), "Terminal connection " + i).start();
        }
    }
}
