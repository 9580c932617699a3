/*
 * Checks and rewrites the script stored under the name 'Ticket.Close' in the resources table of
 * the database given by AppContext's static URL, user and password. hasPosAppsScript reads that
 * row's CONTENT blob and reports whether its text mentions PosApps. installFullScript and
 * installCashScript overwrite the same blob with one of two embedded script texts. Each method
 * opens its own connection through DriverManager, keeps it in the shared connection field and
 * releases it in a finally block through closeConnection, so AppContext must be filled in before
 * any call. SQL errors are printed to standard error and show up as a false result instead of
 * being thrown.
 */
package uk.co.gallenix.database;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import uk.co.gallenix.common.AppContext;

public class TicketScriptDatabase implements TicketScriptRepository {

    /**
     * Reassigned by every public method and only meaningful while that call runs; closeConnection
     * acts on whatever it holds last.
     */
    private Connection connection;
    private Statement statement;
    private PreparedStatement preparedStatement;


    public TicketScriptDatabase() {

        Logger.getLogger(TicketScriptDatabase.class.getName());

        // Starting from null lets closeConnection skip the close when getConnection itself failed
        // on the first call.
        connection = null;
        statement = null;

    }

    @Override
    public final Boolean hasPosAppsScript() {


        // Stays false when no 'Ticket.Close' row exists or when any SQL step throws.
        Boolean result = false;


        try {

            // Prints the URL and user to standard output for diagnosis; the password is not
            // printed.
            System.out.println(AppContext.dbURL + " " + AppContext.dbUser);
            connection = DriverManager.getConnection(AppContext.dbURL, AppContext.dbUser, AppContext.dbPassword);

            if (connection == null) {
                System.out.println("No connection to DB :(");
            }


            statement = connection.createStatement();

            // rs.next() is called once, so if several rows share this name only the first returned
            // is examined.
            String query = "SELECT CONTENT FROM resources WHERE name ='Ticket.Close'";
            ResultSet rs = statement.executeQuery(query);

            if (rs.next()) {

                Blob blob = rs.getBlob("CONTENT");

                // Blob offsets start at 1, so reading from 1 for the full length takes the whole
                // stored script.
                byte[] byteArray = blob.getBytes(1, (int) blob.length());

                // Decoded with the platform default charset, the same one the install methods use
                // when they encode with getBytes().
                String script = new String(byteArray);

                // A plain substring test: a script naming PosApps anywhere, even inside a comment,
                // counts as installed.
                if (script.contains("PosApps")) {
                    result = true;
                } else {
                    result = false;
                }
            }

            // The finally block still calls closeConnection afterwards; under the JDBC contract,
            // closing an already closed connection does nothing.
            connection.close();

        } catch (SQLException e) {

            System.err.println("DB error ");
            System.err.println(e);
        } finally {
            closeConnection();
        }

        return result;

    }

    @Override
    public final Boolean installFullScript() {

        // Only set to true once executeUpdate has returned, so any SQL failure leaves it false.
        Boolean result = false;

        try {
            connection = DriverManager.getConnection(AppContext.dbURL, AppContext.dbUser, AppContext.dbPassword);

            // If no row has this name the update changes zero rows, yet the method still returns
            // true because the row count is not checked.
            String query = "UPDATE RESOURCES SET CONTENT = ? WHERE NAME = 'Ticket.Close'";

            preparedStatement = connection.prepareStatement(query);
            // The blob comes from the same connection so the driver owns its storage; it is filled
            // below and bound as parameter 1.
            Blob blob = connection.createBlob();

            // The stored script relies on ticket, dbURL, dbUser and dbPassword being supplied by
            // whatever runs it. It picks the window named frame0 and calls PosApps.init with the
            // Email screen. When the first payment is named cash, it then shows the change in a
            // large-font dialog on a separate thread, and afterwards resets the option pane button
            // font to its earlier value.
            String script =
                    "import java.awt.Font;\n" +
                            "import javax.swing.plaf.FontUIResource;\n" +
                            "import com.telvozo.pos.payment.PaymentInfo;\n" +
                            "import javax.swing.JOptionPane;\n" +
                            "import javax.swing.JDialog;\n" +
                            "import uk.co.gallenix.PosApps;\n" +
                            "import java.awt.Window;\n\n\n" +
                            "\n" +
                            "Window rootWindow ;\n" +
                            " \n" +
                            "Window[] allWindows = Window.getWindows();\n" +
                            " \n" +
                            "for (int i=0 ; i < allWindows.length; i++){\n" +
                            "    if (allWindows[i].getName().equals(\"frame0\")){\n" +
                            "                 rootWindow = (Window)allWindows[i];\n" +
                            "             }\n" +
                            "}\n" +
                            " \n" +
                            "PosApps posApps = new PosApps();\n" +
                            " \n" +
                            "posApps.init(ticket,dbURL,dbUser,dbPassword,rootWindow,\"Email\");\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "boolean isCash = false;\n" +
                            "String change = \"\";\n" +
                            "PaymentInfo p = ticket.payments.getFirst();\n" +
                            "\n" +
                            "if (\"cash\".equals(p.getName())) {\n" +
                            "    isCash = true;\n" +
                            "    change = p.printChange();\n" +
                            "}\n" +
                            "\n" +
                            "// Get details of the original font before we change it otherwise all dialogboxes will use new settings\n" +
                            "JOptionPane pane = new JOptionPane();\n" +
                            "Font originalFont=pane.getFont();\n" +
                            "\n" +
                            "UIManager.put(\"OptionPane.buttonFont\", new FontUIResource(new Font(\"ARIAL\",Font.PLAIN,20)));\n" +
                            "message = \"Change: \" + change;\n" +
                            " JLabel FontText = new JLabel(message);\n" +
                            " FontText.setFont (new Font ( \"Arial\", Font.BOLD, 36) );\n" +
                            "\n" +
                            "if(isCash) {\n" +
                            "     JOptionPane pane = new JOptionPane();\n" +
                            "     pane.setMessage(FontText);\n" +
                            "     pane.setPreferredSize( new Dimension(450,150));\n" +
                            "     JDialog dialog = pane.createDialog(\"Cash payment\");\n" +
                            "    new Thread(new Runnable() {\n" +
                            "         void run() {\n" +
                            "            dialog.show();\n" +
                            "        }\n" +
                            "    }).start();\n" +
                            "}\n" +
                            "\n" +
                            "// Return to default settings\n" +
                            "UIManager.put(\"OptionPane.buttonFont\", new FontUIResource(new Font(originalFont.getName(),originalFont.getStyle(),originalFont.getSize())));";

            // Encoded with the platform default charset and written from offset 1, the start of
            // the blob.
            blob.setBytes(1, (script).getBytes());

            preparedStatement.setBlob(1, blob);
            preparedStatement.executeUpdate();

            // Reached only after executeUpdate succeeds; a prepare, blob or update error jumps to
            // the catch instead.
            result = true;
            connection.close();

        } catch (SQLException e) {

            System.err.println("DB error ");
            System.err.println(e);
        } finally {
            closeConnection();
        }

        return result;

    }

    @Override
    public final Boolean installCashScript() {

        Boolean result = false;

        try {
            connection = DriverManager.getConnection(AppContext.dbURL, AppContext.dbUser, AppContext.dbPassword);

            String query = "UPDATE RESOURCES SET CONTENT = ? WHERE NAME = 'Ticket.Close'";

            preparedStatement = connection.prepareStatement(query);
            Blob blob = connection.createBlob();

            // The cash-change part of the full script without the PosApps launch, so this text
            // never contains "PosApps" and hasPosAppsScript returns false after it is installed.
            String script =
                    "import java.awt.Font;\n" +
                            "import javax.swing.plaf.FontUIResource;\n" +
                            "import com.telvozo.pos.payment.PaymentInfo;\n" +
                            "import javax.swing.JOptionPane;\n" +
                            "import javax.swing.JDialog;\n\n\n" +
                            "boolean isCash = false;\n" +
                            "String change = \"\";\n" +
                            "PaymentInfo p = ticket.payments.getFirst();\n" +
                            "\n" +
                            "if (\"cash\".equals(p.getName())) {\n" +
                            "    isCash = true;\n" +
                            "    change = p.printChange();\n" +
                            "}\n" +
                            "\n" +
                            "// Get details of the original font before we change it otherwise all dialogboxes will use new settings\n" +
                            "JOptionPane pane = new JOptionPane();\n" +
                            "Font originalFont=pane.getFont();\n" +
                            "\n" +
                            "UIManager.put(\"OptionPane.buttonFont\", new FontUIResource(new Font(\"ARIAL\",Font.PLAIN,20)));\n" +
                            "message = \"Change: \" + change;\n" +
                            " JLabel FontText = new JLabel(message);\n" +
                            " FontText.setFont (new Font ( \"Arial\", Font.BOLD, 36) );\n" +
                            "\n" +
                            "if(isCash) {\n" +
                            "     JOptionPane pane = new JOptionPane();\n" +
                            "     pane.setMessage(FontText);\n" +
                            "     pane.setPreferredSize( new Dimension(450,150));\n" +
                            "     JDialog dialog = pane.createDialog(\"Cash payment\");\n" +
                            "    new Thread(new Runnable() {\n" +
                            "         void run() {\n" +
                            "            dialog.show();\n" +
                            "        }\n" +
                            "    }).start();\n" +
                            "}\n" +
                            "\n" +
                            "// Return to default settings\n" +
                            "UIManager.put(\"OptionPane.buttonFont\", new FontUIResource(new Font(originalFont.getName(),originalFont.getStyle(),originalFont.getSize())));";

            blob.setBytes(1, (script).getBytes());

            preparedStatement.setBlob(1, blob);
            preparedStatement.executeUpdate();

            // As in installFullScript, true means the statement ran, not that a matching row was
            // found.
            result = true;
            connection.close();

        } catch (SQLException e) {

            System.err.println("DB error ");
            System.err.println(e);
        } finally {
            closeConnection();
        }

        return result;

    }

    /** Closes the connection, with its statements and result sets, whether or not the work succeeded */
    private void closeConnection() {
        // Close failures are only printed, so they never change the boolean already chosen by the
        // calling method.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            System.err.println(e);
        }
    }

}
