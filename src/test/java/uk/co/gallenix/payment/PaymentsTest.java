/*
 * Tests card payments started through PosApps.processPayment and receipt emailing through
 * ReceiptEmailer. Before each scenario two settings files are written: POS properties choosing
 * test mode and country, and posApps properties naming the user, shared secret and terminal.
 * Payments run against the built-in simulated terminal or against stubs.PaymentTerminal in a
 * separate JVM, reached over an emulated Bluetooth stack through RMI on a free port. Each payment
 * opens a dialog whose JavaFX label is polled until it shows the expected outcome, and @BeforeEach
 * disposes every window so the next dialog is the only new one.
 */
package uk.co.gallenix.payment;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.*;

import stubs.PosAppsService;
import uk.co.gallenix.PosApps;
import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.controller.PosAppsProperties;
import uk.co.gallenix.controller.ReceiptEmailer;

/**
 * Caps each test at 180 seconds, since several 30-second waits can follow one another.
 */
@Timeout(180)
class PaymentsTest {

    /**
     * Complete posApps settings; later scenarios drop or rename keys from this text.
     */
    static final String CONFIGURED = "userName=shop@example.com\nBraberixSharedSecret=0A0B0C\nBraberixPed=Braberix PED\n";

    @BeforeEach
    void clean() {
        // Disposes every window in the JVM, not only the ones this class opened.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        AppContext.RECEIPT_FILE.delete();
    }

    /** Writes ~/unicentaopos.properties and ~/.posapps/PosApps.properties */
    static void settings(String pos, String posApps) throws IOException {
        // Clears the cached properties so the next read comes from the files just written.
        PosAppsProperties.getProperties().clear();
        File file = new File(PosAppsProperties.FILE_NAME);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), posApps);
        Files.writeString(new File(System.getProperty("user.home"), "unicentaopos.properties").toPath(), pos);
    }

    /** processPayment as the POS calls it; gives the scene of the dialog it opens */
    static Scene pay(double amount) throws Exception {
        List<Window> before = List.of(Window.getWindows());
        // Called on the event thread as the POS would call it; the new dialog is then looked for
        // among all windows.
        SwingUtilities.invokeAndWait(() -> new PosApps().processPayment(amount));
        Scene[] scene = new Scene[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (!before.contains(w) && w.isShowing()) {
                    // The scene is null until JavaFX has set it, so polling goes on until it
                    // appears.
                    scene[0] = ((JFXPanel) ((JDialog) w).getContentPane().getComponent(0)).getScene();
                }
            }
            return scene[0] != null;
        });
        return scene[0];
    }

    /**
     * Runs call on the JavaFX thread through a FutureTask; an exception from call surfaces from
     * get as an ExecutionException.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static String label(Scene scene) throws Exception {
        return fx(() -> ((Label) scene.lookup("#label")).getText());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 30 seconds, then checks once more.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    static boolean labelIs(Scene scene, String text) {
        try {
            return text.equals(label(scene));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void simulatedPaymentAndNotConfigured() throws Exception {
        // Test mode selects the simulated terminal and GB sets pounds.
        String testMode = "payment.testmode=true\nuser.country=GB\n";
        settings(testMode, CONFIGURED);
        // the simulated terminal answers at once: hold each device state for a poll of the screen (once a second)
        Logger log = Logger.getLogger(Braberix.class);
        // The appender runs on the logging thread; sleeping 1.6 seconds on each state or
        // completion message holds every state longer than the one-second screen poll, so each
        // label is shown.
        AppenderSkeleton slow = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                if (String.valueOf(e.getMessage()).matches("on(DeviceState|TransactionCompleted) .*")) {
                    try {
                        Thread.sleep(1600);
                    } catch (InterruptedException stop) {
                    }
                }
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        // DEBUG is needed for the logger to pass these messages to the appender at all.
        log.setLevel(Level.DEBUG);
        log.addAppender(slow);
        List<String> texts = new CopyOnWriteArrayList<>();
        try {
            Scene scene = pay(12.50);
            fx(() -> {
                ((Label) scene.lookup("#label")).textProperty().addListener((o, old, text) -> texts.add(text));
                return null;
            });
            // Both the completion flag and the final label are awaited, since the label can lag
            // behind the flag.
            await(() -> Braberix.getPaymentComplete() && labelIs(scene, "AUTHORISED 1000.00 GBP"));
        } finally {
            // Removed in finally so the delay cannot slow later tests.
            log.removeAppender(slow);
        }
        texts.removeIf(Objects::isNull);
        // The simulated terminal reports 1000.00 here, not the 12.50 requested.
        assertEquals(List.of("SALE 1000.00 GBP: present card", "Card read, enter PIN", "Authorising SALE 1000.00 GBP",
                "AUTHORISED 1000.00 GBP"), texts);
        assertEquals("SALE APPROVED", Braberix.getFinancialTransactionResult().transactionStatus);

        // no shared secret: not configured; no user name either: a click on it shows the shared secret screen
        String notConfigured = "Payment Terminal not configured ... please click here !";
        // A user name without a shared secret already gives the not-configured message.
        settings(testMode, "userName=shop@example.com\nBraberixPed=Braberix PED\n");
        assertEquals(notConfigured, label(pay(12.50)));
        settings(testMode, "");
        Scene scene = pay(12.50);
        assertEquals(notConfigured, label(scene));
        fx(() -> {
            // A synthesized primary single click at the origin, fired straight at the label node.
            Event.fireEvent(scene.lookup("#label"), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
        await(() -> {
            try {
                return fx(() -> scene.lookup("#BraberixSharedSecret") != null);
            } catch (Exception e) {
                return false;
            }
        });
        // No payment was attempted, so no transaction result is held.
        assertNull(Braberix.getFinancialTransactionResult());
    }

    @Test
    void bluetoothPayment() throws Exception {
        int port;
        // Binding to port 0 yields a free port; the socket closes again so the terminal's RMI
        // registry can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // Same class path, with the device name and shared secret that CONFIGURED names.
        Process terminal = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dbluecove.emu.rmiRegistryPort=" + port, "stubs.PaymentTerminal", "Braberix PED", "0A0B0C")
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(terminal.getInputStream()));
            // Reads output until a line ends with ready; a null line means the process ended
            // first.
            for (String line = ""; !line.endsWith("ready"); line = out.readLine()) {
                assertNotNull(line, "terminal ended");
            }
            new Thread(() -> {
                // Drains the remaining output so the child cannot stall on a full pipe.
                try {
                    out.transferTo(Writer.nullWriter());
                } catch (IOException ended) {
                }
            }).start();
            // Set before any payment so the Bluetooth library uses the emulator on the same RMI
            // port.
            System.setProperty("bluecove.stack", "emulator");
            System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
            settings("payment.testmode=false\nuser.country=GB\n", CONFIGURED);

            Scene sale = pay(12.50);
            await(() -> labelIs(sale, "AUTHORISED 12.50 GBP"));
            assertTrue(Braberix.getFinancialTransactionResult().customerReceipt
                    .startsWith("Braberix PED\nSALE\nAMOUNT 12.50 GBP\nAUTHORISED\n"));
            // A negative amount is taken as a refund of its absolute value.
            Scene refund = pay(-12.50);
            await(() -> labelIs(refund, "REFUNDED 12.50 GBP"));
            assertTrue(Braberix.getFinancialTransactionResult().customerReceipt
                    .startsWith("Braberix PED\nREFUND\nAMOUNT 12.50 GBP\nREFUNDED\n"));

            // A small amount checks that pence survive exactly: 0.29 is shown as 0.29.
            Scene pence = pay(0.29);
            await(() -> labelIs(pence, "AUTHORISED 0.29 GBP"));

            // A prompt entry first, then the devices found, here only the stub terminal.
            assertEquals(List.of("Select Payment Device", "Braberix PED"), new Braberix().getBlueToothDevices());

            // no terminal under the configured name: nothing is paid on another one
            settings("payment.testmode=false\nuser.country=GB\n", CONFIGURED.replace("=Braberix PED", "=Other PED"));
            // No terminal carries the new name, so the payment fails and no result is held.
            Scene other = pay(12.50);
            await(() -> labelIs(other, "Error completing payment - please try again ..."));
            assertNull(Braberix.getFinancialTransactionResult());
        } finally {
            // Stops the terminal and waits for it to exit even when an assertion failed.
            terminal.destroy();
            terminal.waitFor();
        }
    }

    /**
     * Returns the first component in depth-first order, c included, that satisfies match, or null.
     */
    static Component find(Component c, Predicate<Component> match) {
        if (match.test(c)) {
            return c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component found = find(child, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** new ReceiptEmailer(ticket), the address typed into its dialog and OK clicked (Cancel for null) */
    static void emailReceipt(TicketInfo ticket, String address) throws Exception {
        // The constructor blocks on a modal input dialog, so it runs on a pool thread while the
        // test fills that dialog in.
        Future<?> emailer = ForkJoinPool.commonPool().submit(() -> new ReceiptEmailer(ticket));
        Window[] dialog = new Window[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The input dialog is any showing window that contains a JOptionPane.
                if (w.isShowing() && find(w, c -> c instanceof JOptionPane) != null) {
                    dialog[0] = w;
                }
            }
            return dialog[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog[0], c -> c instanceof JTextField)).setText(address);
            String button = address == null ? "Cancel" : "OK";
            ((JButton) find(dialog[0], c -> c instanceof JButton && button.equals(((JButton) c).getText()))).doClick();
        });
        // Waits for the constructor to finish and rethrows its failure, if any.
        emailer.get(60, TimeUnit.SECONDS);
    }

    @Test
    void receiptEmailer() throws Exception {
        PosAppsService service = new PosAppsService(8080);
        try {
            settings("db.URL=jdbc:mysql://localhost:3306/pos\ndb.user=root\ndb.password=password\n", "");
            TicketInfo ticket = new TicketInfo();
            ticket.getLines().add(new TicketLineInfo("p1", "Coffee", 2, 2.5, 0.2));
            ticket.getLines().add(new TicketLineInfo("p2", "Tea", 1, 1.5, 0.2));

            emailReceipt(ticket, "sam@example.org");
            assertEquals(1, service.receipts.size());
            PosAppsService.Receipt receipt = service.receipts.values().iterator().next();
            assertEquals("sam@example.org", receipt.email);
            assertArrayEquals(Files.readAllBytes(AppContext.RECEIPT_FILE.toPath()), receipt.file);
            // Printer.TicketPreview: order, rule, the two lines, rule, total
            int line = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
                    .getFontMetrics(new Font(Font.MONOSPACED, Font.BOLD, 12)).getHeight();
            assertEquals(6 * line + 20, ImageIO.read(new ByteArrayInputStream(receipt.file)).getHeight());

            AppContext.RECEIPT_FILE.delete();
            // Cancel sends nothing and leaves no receipt file.
            emailReceipt(ticket, null);
            assertEquals(1, service.receipts.size());
            assertFalse(AppContext.RECEIPT_FILE.exists());

            // the POS database out of reach: no receipt printed, and the old one is not sent
            settings("db.URL=jdbc:derby:memory:none\n", "");
            // A stale receipt is left in place to show that it is not sent when printing fails.
            Files.writeString(AppContext.RECEIPT_FILE.toPath(), "stale");
            emailReceipt(ticket, "sam@example.org");
            assertEquals(1, service.receipts.size());
        } finally {
            service.stop();
        }
    }
}
