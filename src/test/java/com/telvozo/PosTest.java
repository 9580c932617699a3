/*
 * Exercises the point-of-sale forms, database records and receipt printing against a fresh
 * embedded Derby database. The @BeforeAll hook builds the schema through PosHost and keeps one
 * Session that every test shares, so rows inserted by one test stay visible to later ones. Swing
 * components are checked by walking their container trees with texts and find. Receipts are
 * rendered by evaluating a stored template with the velocity script engine and passing the
 * resulting XML to TicketParser.
 */
package com.telvozo;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.config.JPanelTicketSetup;
import com.telvozo.pos.config.JSupport;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.sales.JDetail;
import com.telvozo.pos.scripting.ScriptEngine;
import com.telvozo.pos.scripting.ScriptFactory;
import com.telvozo.pos.ticket.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PosHost;

class PosTest {

    /**
     * Set once in createDatabase and then shared by every test and helper.
     */
    static Session session;
    /**
     * The running user's home directory, where AppConfig files and the receipt preview image are
     * written, so it is created up front.
     */
    static final File HOME = new File(System.getProperty("user.home"));

    @BeforeAll
    static void createDatabase() throws Exception {
        HOME.mkdirs();
        System.setProperty("derby.stream.error.file", "target/derby.log");
        // The nanoTime suffix gives each run its own database folder and create=true makes Derby
        // build it, so rows from an earlier run cannot reach these tests.
        String url = "jdbc:derby:target/test-db/pos" + System.nanoTime() + ";create=true";
        PosHost.createDatabase(url, "", "");
        session = new Session(url, "", "");
    }

    /**
     * Two lines whose totals later assertions rely on: 2 × 2.5 at 0.2 gives £6.00 and 1 × 4.0 at
     * 0.1 gives £4.40, £10.40 in all. The ampersand in the second name shows the XML escaping of
     * the receipt.
     */
    static TicketInfo twoLines() {
        TicketInfo ticket = new TicketInfo();
        ticket.getLines().add(new TicketLineInfo("p1", "Coffee", 2, 2.5, 0.2));
        ticket.getLines().add(new TicketLineInfo("p2", "Cake & cream", 1, 4.0, 0.1));
        return ticket;
    }

    /**
     * Looks up a service object by its class name in the app view built over the shared session.
     */
    static Object bean(Class<?> type) throws Exception {
        return PosHost.appView(session).getBean(type.getName());
    }

    /**
     * Collects, depth first, the text of every label and text component under c, c included; plain
     * containers add only their children's texts.
     */
    static List<String> texts(Component c) {
        List<String> texts = new ArrayList<>();
        if (c instanceof JLabel) {
            texts.add(((JLabel) c).getText());
        } else if (c instanceof JTextComponent) {
            texts.add(((JTextComponent) c).getText());
        }
        // Checked separately from the text branches because a JLabel or text component is itself a
        // Container and may hold children.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /**
     * Returns the first component of the given type in depth-first order, c included, or null. The
     * tests rely on that order: the first JTextArea is the footer and the first JTextField the
     * phone.
     */
    static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        // A leaf that is not a Container gives an empty array, so the loop does nothing.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void ticketSetupShowsCompanyAndKeepsFooterAndPhone() throws Exception {
        // Seeds the company row that the panel reads when constructed; the values are expected
        // back as labels, postcode and town joined by a space and the numbers behind fixed
        // captions.
        session.exec("INSERT INTO marque_nf VALUES (1, 'Cafe Lune', '3 rue Haute', '75001', 'Paris', '12345678900011', 'FR1234', '5610A')", null);
        JPanelTicketSetup setup = new JPanelTicketSetup((DataLogicSales) bean(DataLogicSales.class));
        List<String> texts = texts(setup);
        assertTrue(texts.containsAll(List.of("Cafe Lune", "3 rue Haute", "75001 Paris", "Siret : 12345678900011",
                "TVA INTRA : FR1234", "Code NAF : 5610A")), texts::toString);

        File file = new File("target/setup" + System.nanoTime() + ".properties");
        AppConfig config = new AppConfig(file);
        config.setProperty("footer.restaurant", "Thank you");
        config.setProperty("phone.restaurant", "01 23 45");
        // Loading fills both the fields and the preview without counting as an edit, so hasChanged
        // must still be false.
        setup.loadProperties(config);
        assertFalse(setup.hasChanged());
        texts = texts(setup);
        // Each value appears twice, once in its input field and once in the receipt preview.
        assertEquals(2, Collections.frequency(texts, "Thank you"), texts::toString); // field and preview
        assertEquals(2, Collections.frequency(texts, "01 23 45"), texts::toString);

        find(setup, JTextArea.class).setText("See you soon");
        assertTrue(setup.hasChanged());
        find(setup, JTextField.class).setText("09 87");
        // Saving copies both fields into config and clears the changed flag; the edit to 09 88
        // comes afterwards, so only 09 87 reaches the file.
        setup.saveProperties(config);
        assertFalse(setup.hasChanged());
        find(setup, JTextField.class).setText("09 88");
        assertTrue(setup.hasChanged());
        config.save();
        // A new AppConfig on the same file proves the values went through disk rather than staying
        // in memory.
        AppConfig reloaded = new AppConfig(file);
        reloaded.load();
        assertEquals("See you soon", reloaded.getProperty("footer.restaurant"));
        assertEquals("09 87", reloaded.getProperty("phone.restaurant"));
    }

    @Test
    void supportShowsTheLicenceIdInPairs() throws Exception {
        // The no-argument AppConfig uses the default settings file, which JSupport is expected to
        // read when it is built.
        AppConfig pos = new AppConfig();
        pos.load();
        pos.setProperty("license.id", "1234567");
        pos.save();
        // Digits are grouped in pairs from the left with any odd digit last: 1234567 becomes
        // 12-34-56-7, and eight digits give four full pairs.
        assertTrue(texts(new JSupport()).contains("12-34-56-7"));
        pos.setProperty("license.id", "12345678");
        pos.save();
        assertTrue(texts(new JSupport()).contains("12-34-56-78"));
    }

    @Test
    void detailListsLinesTotalAndPayments() throws Exception {
        TicketInfo ticket = twoLines();
        TicketInfo other = new TicketInfo();
        // Each row holds ticket id, method and amount; cash 6.4 plus card 4 covers the £10.40
        // total, while the cheque belongs to another ticket and must not be listed.
        for (String[] p : new String[][] {{ticket.getId(), "cash", "6.4"}, {ticket.getId(), "card", "4"}, {other.getId(), "cheque", "9"}}) {
            session.exec("INSERT INTO payments VALUES (?, ?, '" + p[1] + "', " + p[2] + ")", dp -> {
                // The payment key is method followed by ticket id, which keeps the three rows
                // distinct.
                dp.setString(1, p[1] + p[0]);
                dp.setString(2, p[0]);
            });
        }
        // Holds an exception from the event thread, where it could not reach JUnit directly.
        Exception[] failure = new Exception[1];
        // invokeLater rather than invokeAndWait, since a modal dialog would block the call until
        // it is closed.
        SwingUtilities.invokeLater(() -> {
            try {
                JDetail.showMessage(null, PosHost.appView(session), ticket);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        JDetail detail = null;
        // Polls every 50 ms for about 10 seconds, stopping early once the dialog shows or a
        // failure is recorded.
        for (int i = 0; i < 200 && detail == null && failure[0] == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDetail && w.isShowing()) {
                    detail = (JDetail) w;
                }
            }
        }
        assertNull(failure[0]);
        List<String> texts = new ArrayList<>();
        JDetail shown = detail;
        // Texts are read and the dialog disposed on the event thread, which owns the Swing
        // components; disposing also releases the modal dialog.
        SwingUtilities.invokeAndWait(() -> {
            texts.addAll(texts(shown));
            shown.dispose();
        });
        // Quantity, name and taxed total per line, then the grand total, then one method : amount
        // entry per payment.
        assertTrue(texts.containsAll(List.of("2", "Coffee", "£6.00", "1", "Cake & cream", "£4.40", "£10.40",
                "cash : £6.40", "card : £4.00")), texts::toString);
        assertFalse(texts.contains("cheque : £9.00"));
    }

    /**
     * Runs a VALUES row constructor so a record reader can be tested on literal columns with no
     * table; only the first row is returned.
     */
    static <T> T one(String values, SerializerRead reader) throws BasicException {
        return session.<T>list("VALUES " + values, null, reader).get(0);
    }

    @Test
    void recordsReadTheirColumns() throws Exception {
        String day = "TIMESTAMP('2024-05-01 08:00:00')";
        // Columns in order: id, two timestamps, till, opening and closing user, net, tax, gross
        // and running total.
        CaisseZ z = one("(3, " + day + ", " + day + ", 2, 'u1', 'u2', 100.0, 20.0, 120.0, 999.5)", CaisseZ.getSerializerRead());
        assertEquals(List.of(3, 2, "u1", "u2", 100.0, 20.0, 120.0, 999.5), List.of(z.getId(), z.getCaisse(),
                z.getUser_open_id(), z.getUser_close_id(), z.getHtAmount(), z.getTaxAmount(), z.getTtcAmount(), z.getCumul()));
        // Compared as epoch milliseconds so the check does not depend on the date class returned.
        assertEquals(java.sql.Timestamp.valueOf("2024-05-01 08:00:00").getTime(), z.getDateClose().getTime());
        assertEquals("4 9", one("(4, 9)", CarteItemInfo.getSerializerRead()).toString());
        // The NULL needs a cast because Derby cannot type a bare NULL in VALUES; the turnover is
        // then expected to come back as null, not zero.
        DayInfo d = one("(12, CAST(NULL AS DOUBLE), " + day + ")", DayInfo.getSerializerRead());
        assertEquals(12, d.getOrders());
        assertNull(d.getTurnover());
        Facture f = one("('F1', 'Acme', 'Jo', '1 Road', 'AB1', 'Town', 'UK', '123', '56A', 'GB9', 'T1', 42.5, TRUE, 2, " + day + ")",
                Facture.getSerializerRead());
        assertEquals(List.of("Acme", "GB9", "T1", 42.5, true, 2), List.of(f.getCompany(), f.getNum_tva(), f.getTicket(),
                f.getTotal(), f.isCancel(), f.getNb_print()));
        GrandTotal g = one("('G1', " + day + ", 10.0, 20.0)", GrandTotal.getSerializerRead());
        assertEquals(List.of("G1", 10.0, 20.0), List.of(g.getId(), g.getCumul(), g.getCumulPerpetual()));
        GrandTotalTicket t = one("('G2', " + day + ", 1.5, 2.5)", GrandTotalTicket.getSerializerRead());
        assertEquals(List.of("G2", 1.5, 2.5), List.of(t.getId(), t.getCumul(), t.getCumulPerpetual()));
        HourInfo h = one("(5, 50.0, 13)", HourInfo.getSerializerRead());
        assertEquals(List.of(5, 50.0, 13), List.of(h.getOrders(), h.getTurnover(), h.getHour()));
        ItemOrderInfo i = one("(1, 'Menu', 2, 'Steak', 3, 'Fries')", ItemOrderInfo.getSerializerRead());
        assertEquals(List.of(1, "Menu", 2, "Steak", 3, "Fries"), List.of(i.getIdCarte(), i.getNameCarte(), i.getIdProduct(),
                i.getNameProduct(), i.getSupplement(), i.getNameSupplement()));
        OptionItemOrder o = one("(1, 'Menu', 2, 'Steak', 3, 'Fries', 4, TRUE)", OptionItemOrder.getSerializerRead());
        assertEquals(List.of("Menu", "Steak", 4, true), List.of(o.getNameCarte(), o.getNameProduct(), o.getNumberOption(), o.getIsBold()));

        // A real table so the record can also be written as statement parameters and read back
        // with readValues.
        session.exec("CREATE TABLE item_order (carte INT, product INT, supplement INT, name_supplement VARCHAR(20), name_product VARCHAR(20))", null);
        // The record itself is the parameter setter and fills the five placeholders from its
        // fields.
        session.exec("INSERT INTO item_order VALUES (?, ?, ?, ?, ?)", i);
        ItemOrderInfo back = session.<ItemOrderInfo>list("SELECT * FROM item_order", null, dr -> {
            ItemOrderInfo read = new ItemOrderInfo();
            read.readValues(dr);
            return read;
        }).get(0);
        assertEquals(List.of(1, 2, 3, "Fries", "Steak"), List.of(back.getIdCarte(), back.getIdProduct(), back.getSupplement(),
                back.getNameSupplement(), back.getNameProduct()));
    }

    @Test
    void receiptIsPrintedFromTheTemplates() throws Exception {
        DataLogicSystem system = (DataLogicSystem) bean(DataLogicSystem.class);
        TicketInfo ticket = twoLines();
        ticket.setCustomer(new CustomerInfoExt("ann@example.org", "Ann", "Lee"));
        String receipt = print(system, "Printer.Ticket", ticket);
        // The ampersand comes out escaped because the template produces XML for TicketParser.
        assertTrue(receipt.contains("Customer: Ann Lee") && receipt.contains("Cake &amp; cream") && receipt.contains("£10.40"), receipt);
        // The preview template is expected to write this image each time it prints.
        File png = new File(HOME, "receipt.png");
        print(system, "Printer.TicketPreview", ticket);
        int height = ImageIO.read(png).getHeight();
        // A third line must make the preview image taller than the two-line one.
        ticket.getLines().add(new TicketLineInfo("p3", "Tea", 1, 2.0, 0.2));
        print(system, "Printer.TicketPreview", ticket);
        assertTrue(ImageIO.read(png).getHeight() > height);

        // Removed so the next check can tell whether a failed print writes an image.
        png.delete();
        TicketParser parser = new TicketParser(new DeviceTicket(), system);
        // A line element left open inside ticket must raise BasicException and produce no image.
        assertThrows(BasicException.class, () -> parser.printTicket("<output><ticket><line>Tea</ticket></output>"));
        assertFalse(png.exists());
    }

    /**
     * Fills the named template with the ticket, prints the XML on a new DeviceTicket and returns
     * the XML so callers can check its text.
     */
    static String print(DataLogicSystem system, String template, TicketInfo ticket) throws Exception {
        ScriptEngine script = ScriptFactory.getScriptEngine("velocity");
        script.put("ticket", ticket);
        String xml = script.eval(system.getResourceAsXML(template)).toString();
        new TicketParser(new DeviceTicket(), system).printTicket(xml);
        return xml;
    }
}
