package uk.co.gallenix;

import app.ui.ScreenManager;

import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.controller.PosAppsProperties;
import uk.co.gallenix.domain.Customer;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.payment.Braberix;

public class PosApps {

    static Logger log = Logger.getLogger(PosApps.class);

    ScreenManager screenManager = new ScreenManager();

    public PosApps() {

        // Keeps the JavaFX runtime alive after its last window closes, so later dialogs can still
        // run work through Platform.runLater.
        Platform.setImplicitExit(false);

        /*
        set up logging level
        */


        String logging = PosAppsProperties.getLogging();

        // Use INFO level if nothing set
        if (logging == null) {
            logging = "INFO";
        }

        // Matching is exact and case-sensitive; any value other than these four leaves the
        // logger's level as it was.
        switch (logging) {
            case "INFO":
                log.setLevel(Level.INFO);
                break;
            case "DEBUG":
                log.setLevel(Level.DEBUG);
                break;
            case "ALL":
                log.setLevel(Level.ALL);
                break;
            case "OFF":
                log.setLevel(Level.OFF);
                break;
        }


        log.debug("PosApps Constructor !");


    }

    /**
     * Builds a Swing dialog holding a JFXPanel. The screen is set up later on the JavaFX thread,
     * so the dialog first appears empty and fills in once that task runs.
     */
    final void showDialog(final Window stage) {

        // Display in a JDialog owned by the given window
        JDialog dialog;

        // With no owner the dialog stands alone, and setLocationRelativeTo(null) centres it on the
        // screen.
        if (stage == null) {
            dialog = new JDialog();
        } else {
            dialog = new JDialog(stage);
        }

        // Creating the JFXPanel starts the JavaFX runtime if needed, which the runLater call below
        // relies on.
        final JFXPanel fxPanel = new JFXPanel();

        dialog.add(fxPanel);

        dialog.setSize(600, 430);

        dialog.setLocationRelativeTo(stage);
        dialog.setVisible(true);
        // Sort out the FX version of things
        Platform.runLater(new Runnable() {

            @Override
            public void run() {


                // Any failure while building the screen is only logged, which leaves the dialog
                // open with no content.
                try {
                    // If we have registered a posApps account
                    if (PosAppsProperties.isPresent()) {
                        // Show the requested initial screen
                        screenManager.setScreen(AppContext.initScreen);

                    }
                    else {
                        // Otherwise start the registration process
                        screenManager.setScreen("Registration");
                    }

                    Group root = new Group();
                    root.getChildren().addAll(screenManager);

                    fxPanel.setScene(new Scene(root));
                } catch (Exception e) {
                    log.error(e);
                }
            }
        });


    }

    /**
     * The ticket must be a TicketInfo or the cast throws ClassCastException, and initScreen must
     * not be null because equals is called on it. The context values are stored before the dialog
     * is queued, so the screens can read them.
     */
    public void init(Object ticket, String dbURL, String dbUser, String dbPassword, Window stage, String initScreen) {

        AppContext.setDbURL(dbURL);
        AppContext.setDbUser(dbUser);
        AppContext.setDbPassword(dbPassword);
        AppContext.setInitScreen(initScreen);

        // Cast Object into TicketInfo
        TicketInfo ticketInfo = (TicketInfo) ticket;

        AppContext.setTicketInfo(ticketInfo);

        System.out.println("Print Ticket");

        // Print ticket
        Utilities.printTicket(ticketInfo);

        if (initScreen.equals("Email")) {
            log.debug("Printing ticket to file");

            CustomerInfoExt c = ticketInfo.getCustomer();

            log.debug("***** Products ! *********");

            java.util.List<TicketLineInfo> l = ticketInfo.getLines();

            List<ReceiptProduct> productList = new ArrayList<>();

            for (TicketLineInfo t : l) {
                ReceiptProduct rp = new ReceiptProduct();

                // Process each ticket line into a separate receipt item
                rp.setProductId(t.getProductID());
                rp.setProductName(t.printName());
                rp.setQuantity(t.printMultiply());
                // Remove any currency symbols
                rp.setReceiptTax(t.printTax().substring(1));
                rp.setReceiptTotal(t.printValue().substring(1));
                rp.setNetUnitPrice(t.printPrice().substring(1));
                rp.setGrossUnitPrice(t.printPriceTax().substring(1));
                rp.setCurrencySymbol(t.printPrice().substring(0, 1));

                productList.add(rp);


            }

            AppContext.setReceiptProducts(productList);

            // Attach the customer if one with an email address is set on the ticket

           if (c != null && c.getEmail() != null) {

                AppContext.setCustomerEmail(c.getEmail());

                Customer customer = new Customer();

                customer.setFirstName(c.getFirstname());
                customer.setLastName(c.getLastname());
                customer.setEmailAddress(c.getEmail());

                AppContext.setCustomer(customer);

            } else {
                // With no customer email, the stored email is set to null rather than kept from an
                // earlier ticket.
                AppContext.setCustomerEmail(null);
            }
        }

        // Swing stuff on the Swing Event Dispatch Thread
        SwingUtilities.invokeLater(() ->

                        showDialog(stage)
        );


    }

    public void test() {
    }

    public void processPayment(Double amount) {
        /*
        Go straight to the card payment screen
        */

        AppContext.setInitScreen("Braberix");

        // The amount is stored before the dialog opens so the payment screen can read it. A null
        // amount throws on the unboxing comparison below.
        Braberix.setAMOUNT(amount);

        Window rootWindow = null;

        Window[] allWindows;

        if (amount > 0.0) {


            // Get all the open windows and find the active Window

            allWindows = Window.getWindows();

            // If several windows report active, the last one wins. If none does, rootWindow stays
            // null and the dialog has no owner.
            for (int i = 0; i < allWindows.length; i++) {
                log.debug(allWindows[i].getName());

                if (allWindows[i].isActive()) {
                    rootWindow = allWindows[i];
                }
            }

        } else {

            // Get all the open windows and find the active window

            allWindows = Window.getWindows();

            for (int i = 0; i < allWindows.length; i++) {
                log.debug(allWindows[i].getName());

                if (allWindows[i].isActive()) {
                    rootWindow = allWindows[i];
                }
            }

        }

        showDialog(rootWindow);
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        System.out.println("Please go to http://tillsoft.example for instructions in how to run posApps");
        // Point at a local database

        AppContext.setDbURL("jdbc:derby:/Users/posuser/unicentaopos-database;create=true");
        AppContext.setDbUser("");
        AppContext.setDbPassword("");

        // Create a Swing frame to hold the posApps dialog

        final JFrame frame = new JFrame();
        frame.setTitle("Simple example");
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        // Create a dummy ticketInfo object to test out posApps

        TicketInfo ticket = new TicketInfo();

        final PosApps posApps = new PosApps();


        posApps.init(ticket, AppContext.getDbURL(), AppContext.getDbUser(), AppContext.getDbPassword(), frame, "Email");


    }


}
