/*
 * Drives the posApps add-on end to end against a stub service on port 8080 that holds accounts,
 * receipts and products, with an in-memory Derby database as the POS database. A visible JFrame
 * owns every dialog the add-on opens, and each dialog carries a JavaFX scene inside a JFXPanel.
 * Tests write settings through PosAppsProperties, open the add-on on a ticket, then read and press
 * scene nodes on the FX thread through fx while await polls from the test thread. The service,
 * frame and database live for the whole class; @BeforeEach closes leftover dialogs and deletes the
 * settings and receipt files.
 */
package uk.co.gallenix;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.PosAppsService;
import stubs.PosHost;
import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.controller.PosAppsProperties;
import uk.co.gallenix.database.TicketScriptDatabase;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.service.ReceiptService;

class PosAppsTest {

    static final File HOME = new File(System.getProperty("user.home"));
    /**
     * An in-memory database lives as long as the JVM, so scripts installed by one test remain for
     * the others.
     */
    static final String DB = "jdbc:derby:memory:posapps;create=true";
    static PosAppsService service;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        HOME.mkdirs();
        System.setProperty("derby.stream.error.file", "target/derby.log");
        PosHost.createDatabase(DB, "", "");
        service = new PosAppsService(8080);
        frame = new JFrame("host");
        // The frame must be showing for owned dialogs to appear, and they are found again through
        // getOwnedWindows.
        frame.setVisible(true);
    }

    @AfterAll
    static void stop() {
        service.stop();
        frame.dispose();
    }

    @BeforeEach
    void clean() {
        // Disposed so an earlier dialog cannot be mistaken for the one a test opens next.
        for (Window w : frame.getOwnedWindows()) {
            w.dispose();
        }
        // Removes the settings and the last rendered receipt so each test starts unconfigured.
        new File(PosAppsProperties.FILE_NAME).delete();
        AppContext.RECEIPT_FILE.delete();
    }

    /** Registers an account with the service and writes its settings, the password in its stored form */
    static void register(String user, int maxEmails) {
        service.addAccount(user, "s3cret", "Gold", maxEmails);
        PosAppsProperties.setUserName(user);
        // Stored as Base64 of the password bytes, which Utilities.decrypt is expected to turn back
        // into plain text.
        PosAppsProperties.setPassword(Base64.getEncoder().encodeToString("s3cret".getBytes()));
        PosAppsProperties.setReceiptTemplate("Printer.Ticket");
        // Writes the values set above to the settings file.
        PosAppsProperties.setProperties();
    }

    /** Opens posApps on a closed ticket of two lines; gives its dialog once the dialog shows a scene */
    static JDialog open(TicketInfo ticket) throws Exception {
        // Adds to the ticket passed in: Coffee 2 × 2.5 and Tea 1 × 1.5, both at 0.2.
        ticket.getLines().add(new TicketLineInfo("p1", "Coffee", 2, 2.5, 0.2));
        ticket.getLines().add(new TicketLineInfo("p2", "Tea", 1, 1.5, 0.2));
        // Windows owned before the call are remembered so that only the new dialog is chosen.
        List<Window> before = List.of(frame.getOwnedWindows());
        new PosApps().init(ticket, DB, "", "", frame, "Email");
        JDialog[] dialog = new JDialog[1];
        await(() -> {
            for (Window w : frame.getOwnedWindows()) {
                // The scene check waits until the JFXPanel has been given its scene, which comes
                // after the dialog is showing.
                if (!before.contains(w) && w.isShowing() && scene((JDialog) w) != null) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    static Scene scene(JDialog dialog) {
        // Relies on the JFXPanel being the first child of the content pane.
        return ((JFXPanel) dialog.getContentPane().getComponent(0)).getScene();
    }

    /**
     * Runs call on the JavaFX thread and waits up to 10 seconds; an exception from call comes out
     * of get wrapped in an ExecutionException.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    static String text(Scene scene, String id) throws Exception {
        return fx(() -> {
            Node node = scene.lookup("#" + id);
            // Any node that is neither a TextField nor Labeled causes a ClassCastException inside
            // fx.
            return node instanceof TextField ? ((TextField) node).getText() : ((Labeled) node).getText();
        });
    }

    /**
     * Polls every 100 ms for up to 15 seconds, then checks once more so a late success still
     * passes.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * A screen counts as shown when a node with its name as id is in the scene; any error counts
     * as not shown.
     */
    static boolean shows(Scene scene, String screen) {
        try {
            return fx(() -> scene.lookup("#" + screen) != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Waits for the Email screen and then for the loading overlay to be hidden, after which the
     * account details are on screen.
     */
    static Scene emailScreen(Scene scene) throws Exception {
        await(() -> shows(scene, "Email"));
        await(() -> {
            try {
                return !fx(() -> scene.lookup("#loadingOverlay").isVisible());
            } catch (Exception e) {
                return false;
            }
        });
        return scene;
    }

    @Test
    void opensOnClosedTicket() throws Exception {
        register("shop@example.com", 10);
        TicketInfo ticket = new TicketInfo();
        ticket.setCustomer(new CustomerInfoExt("jo@example.org", "Jo", "Bloggs"));
        Scene scene = emailScreen(scene(open(ticket)));

        // Opening on a ticket prints the receipt image first.
        assertTrue(AppContext.RECEIPT_FILE.exists());
        int ticketHeight = ImageIO.read(AppContext.RECEIPT_FILE).getHeight();
        PosAppsProperties.setReceiptTemplate("Printer.TicketPreview");
        PosAppsProperties.setProperties();
        Utilities.printTicket(ticket);
        // An image from Printer.TicketPreview is shorter than the one printed on opening, showing
        // the registered Printer.Ticket template was used.
        assertTrue(ImageIO.read(AppContext.RECEIPT_FILE).getHeight() < ticketHeight, "printed from Printer.Ticket");

        List<ReceiptProduct> products = AppContext.getReceiptProducts();
        assertEquals(2, products.size());
        ReceiptProduct coffee = products.get(0);
        // Coffee: quantity 2, tax 1.00 (0.2 of 5.00), total 6.00, net unit 2.50, gross unit 3.00
        // (2.50 × 1.2), in pounds.
        assertEquals("p1 Coffee 2 1.00 6.00 2.50 3.00 £", String.join(" ", coffee.getProductId(), coffee.getProductName(),
                coffee.getQuantity(), coffee.getReceiptTax(), coffee.getReceiptTotal(), coffee.getNetUnitPrice(),
                coffee.getGrossUnitPrice(), coffee.getCurrencySymbol()));
        assertEquals("Tea", products.get(1).getProductName());
        assertEquals("jo@example.org", AppContext.customerEmail);
        assertEquals("Bloggs", AppContext.getCustomer().getLastName());

        // The email field starts with the ticket customer's address, and the subscription fields
        // come from the account registered with the stub.
        assertEquals("jo@example.org", text(scene, "emailAddress"));
        assertEquals("Gold", text(scene, "subscriptionName"));
        assertEquals("10", text(scene, "maxEmails"));
        assertEquals("0", text(scene, "currentEmailCount"));

        // the settings link shows the Settings screen
        fx(() -> {
            ((ButtonBase) scene.lookup("#settings")).fire();
            return null;
        });
        await(() -> shows(scene, "Settings"));

        // no posApps account set up yet: the Registration screen
        new File(PosAppsProperties.FILE_NAME).delete();
        Scene registration = scene(open(new TicketInfo()));
        await(() -> shows(registration, "Registration"));

        // an account the service refuses: NOT ONLINE, and the loading overlay lifts
        PosAppsProperties.setUserName("nobody@example.com");
        PosAppsProperties.setProperties();
        // The failure shows in the subscription name field, and emailScreen returning at all
        // proves the overlay was lifted.
        assertEquals("NOT ONLINE !", text(emailScreen(scene(open(new TicketInfo()))), "subscriptionName"));
    }

    @Test
    void emailsReceipt() throws Exception {
        register("cafe@example.com", 5);
        TicketInfo ticket = new TicketInfo();
        JDialog dialog = open(ticket);
        Scene scene = emailScreen(scene(dialog));
        // Firing the button touches the scene, so this is only ever called inside fx.
        Callable<Void> send = () -> {
            ((ButtonBase) scene.lookup("#sendEmail")).fire();
            return null;
        };
        // Counted first because the stub keeps receipts from earlier tests.
        int receipts = service.receipts.size();

        fx(() -> {
            ((TextField) scene.lookup("#emailAddress")).setText("jo at example");
            return send.call();
        });
        assertEquals("Please enter a valid email address", text(scene, "messageLabel"));

        fx(() -> {
            ((TextField) scene.lookup("#emailAddress")).setText("sam@example.org");
            return send.call();
        });
        await(() -> {
            try {
                return text(scene, "messageLabel").equals("Email sent ! ... bye");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(receipts + 1, service.receipts.size());
        // The id of the receipt sent to the typed address also keys the products the stub
        // received.
        String id = service.receipts.keySet().stream()
                .filter(k -> service.receipts.get(k).email.equals("sam@example.org")).findFirst().get();
        PosAppsService.Receipt receipt = service.receipts.get(id);
        // The receipt sent is the image printed on opening, byte for byte.
        assertArrayEquals(Files.readAllBytes(AppContext.RECEIPT_FILE.toPath()), receipt.file);
        assertEquals(1, service.accounts.get("cafe@example.com").emailsSent);
        List<Map<String, String>> products = service.products.get(id);
        assertEquals(2, products.size());
        // Numbers reach the service without fixed decimals: 6 and 1 here, against 6.00 and 1.00 in
        // the receipt products.
        assertEquals("Coffee 2 6 1 2.5 3", String.join(" ", products.get(0).get("productName"),
                products.get(0).get("quantity"), products.get(0).get("receiptTotal"), products.get(0).get("receiptTax"),
                products.get(0).get("netUnitPrice"), products.get(0).get("grossUnitPrice")));
        assertEquals("Tea", products.get(1).get("productName"));

        // the dialog closes two seconds later, the host's window stays
        assertTrue(dialog.isShowing());
        // Not displayable means the dialog was disposed, not merely hidden.
        await(() -> !dialog.isDisplayable());
        assertTrue(frame.isShowing());

        // reopened: one of five e-mails sent
        Scene again = emailScreen(scene(open(new TicketInfo())));
        // One of five emails sent shows as progress 1 / 5 = 0.2.
        assertEquals(0.2, fx(() -> ((ProgressIndicator) again.lookup("#progressIndicator")).getProgress()));
        // a product the service refuses is reported
        ReceiptProduct unknown = new ReceiptProduct();
        unknown.setReceiptEmailId("none");
        // A product whose receipt id the stub does not know is refused, and saveProducts reports
        // false.
        assertFalse(new ReceiptService().saveProducts(List.of(unknown)));
    }

    @Test
    void ticketCloseScript() throws Exception {
        // Points the script installer at the shared in-memory database.
        AppContext.setDbURL(DB);
        TicketScriptDatabase scripts = new TicketScriptDatabase();
        // The full script includes the posApps hook and the cash script does not, so installing
        // one after the other turns the check on and off.
        assertFalse(scripts.hasPosAppsScript());
        assertTrue(scripts.installFullScript());
        assertTrue(scripts.hasPosAppsScript());
        assertTrue(scripts.installCashScript());
        assertFalse(scripts.hasPosAppsScript());
    }

    @Test
    void settings() throws Exception {
        new File(HOME, ".posapps").delete();
        // clean has already removed the settings file, so nothing is present until setProperties
        // writes it.
        assertFalse(PosAppsProperties.isPresent());
        PosAppsProperties.setUserName("shop@example.com");
        // Encoded from UTF-8 bytes so the decrypted value shows that the space and non-ASCII
        // letter survive.
        PosAppsProperties.setPassword(Base64.getEncoder().encodeToString("pa55 wörd".getBytes("UTF-8")));
        PosAppsProperties.setReceiptTemplate("Printer.TicketPreview");
        PosAppsProperties.setLogging("DEBUG");
        PosAppsProperties.setBraberixSharedSecret("0123456789ABCDEF");
        PosAppsProperties.setBraberixPed("HEFT-1");
        PosAppsProperties.setReceiptsEnabled(true);
        PosAppsProperties.setProperties();

        assertTrue(PosAppsProperties.isPresent());
        assertEquals("shop@example.com", PosAppsProperties.getUserName());
        assertEquals("pa55 wörd", Utilities.decrypt(PosAppsProperties.getPassword()));
        assertEquals("Printer.TicketPreview", PosAppsProperties.getReceiptTemplate());
        assertEquals("DEBUG", PosAppsProperties.getLogging());
        // These two keys have no typed getters and are read from the raw properties.
        assertEquals("0123456789ABCDEF", PosAppsProperties.getProperties().getProperty("BraberixSharedSecret"));
        assertEquals("HEFT-1", PosAppsProperties.getProperties().getProperty("BraberixPed"));
        assertTrue(PosAppsProperties.isReceiptsEnabled());
    }

    @Test
    void rules() throws Exception {
        for (String good : new String[] {"jo@example.org", "jo.bloggs+pos@mail.example.co.uk", "o'neil@example.ie"}) {
            assertTrue(Utilities.isValidEmailAddress(good), good);
        }
        // Rejected: empty text, a missing part on either side of the @, a domain with no dot, a
        // space and a doubled dot.
        for (String bad : new String[] {"", "jo", "jo@", "@example.org", "jo@example", "jo bloggs@example.org",
                "jo@example..org"}) {
            assertFalse(Utilities.isValidEmailAddress(bad), bad);
        }
        // The country code is turned into a four-character currency code string.
        assertEquals("0826", Utilities.getBraberixCurrencyCode("GB"));
    }
}
