/*
 * Stand-in for the POS host program (the till that owns the POS database and opens the POS panels).
 * It does the host's part and no more: creates a POS database from the shipped schema and templates,
 * hands out DataLogicSales and DataLogicSystem through an AppView on a Session, and opens a window with
 * JPanelTicketSetup (loaded from and saved to the AppConfig file ~/unicentaopos.properties), JSupport,
 * and a ticket whose lines and payments are typed in, shown by JDetail.
 *
 *   stubs.PosHost create <jdbc-url> [user] [password]   creates the tables and loads the templates, then ends
 *   stubs.PosHost [<jdbc-url> [user] [password]]         the same if needed, then opens the window
 */
package stubs;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.config.JPanelTicketSetup;
import com.telvozo.pos.config.JSupport;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.sales.JDetail;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PosHost {

    /** The rows of the resources table, from files of the same name (less the extension) beside the schema. */
    private static final String[] RESOURCES = {"Printer.Ticket.xml", "Printer.TicketPreview.xml", "Ticket.Close.bsh"};

    private static TicketInfo ticket = new TicketInfo();

    public static void main(String[] args) throws Exception {
        boolean create = args.length > 0 && "create".equals(args[0]);
        int a = create ? 1 : 0;
        String url = args.length > a ? args[a]
                : "jdbc:derby:" + System.getProperty("user.home") + "/unicentaopos-database;create=true";
        String user = args.length > a + 1 ? args[a + 1] : "";
        String password = args.length > a + 2 ? args[a + 2] : "";
        createDatabase(url, user, password);
        System.out.println("POS database ready: " + url);
        if (!create) {
            Session session = new Session(url, user, password);
            SwingUtilities.invokeLater(() -> run(null, () -> openWindow(session)));
        }
    }

    /** Creates the POS tables (those already there are kept) and loads the resources not there yet. */
    public static void createDatabase(String url, String user, String password) throws SQLException, IOException {
        try (Connection c = DriverManager.getConnection(url, user, password); Statement st = c.createStatement()) {
            for (String sql : read("schema.sql").split(";\\s*\n")) {
                try {
                    if (!sql.replaceAll("--.*", "").isBlank()) {
                        st.executeUpdate(sql);
                    }
                } catch (SQLException e) {
                    // a table already there: Derby X0Y32, MariaDB 42S01
                    if (!"X0Y32".equals(e.getSQLState()) && !"42S01".equals(e.getSQLState())) {
                        throw e;
                    }
                }
            }
            for (String file : RESOURCES) {
                String name = file.substring(0, file.lastIndexOf('.'));
                PreparedStatement find = c.prepareStatement("SELECT COUNT(*) FROM resources WHERE name = ?");
                find.setString(1, name);
                ResultSet rs = find.executeQuery();
                rs.next();
                if (rs.getInt(1) == 0) {
                    PreparedStatement insert = c.prepareStatement("INSERT INTO resources (name, content) VALUES (?, ?)");
                    insert.setString(1, name);
                    insert.setBytes(2, read("templates/" + file).getBytes(StandardCharsets.UTF_8));
                    insert.executeUpdate();
                }
            }
        }
    }

    private static String read(String name) throws IOException {
        try (InputStream in = PosHost.class.getResourceAsStream("/com/telvozo/pos/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The AppView the POS hands to its panels: its data-logic beans by class name. */
    public static AppView appView(Session session) {
        DataLogicSales sales = new DataLogicSales();
        sales.init(session);
        DataLogicSystem system = new DataLogicSystem();
        system.init(session);
        Map<String, Object> beans = Map.of(DataLogicSales.class.getName(), sales, DataLogicSystem.class.getName(), system);
        return name -> {
            Object bean = beans.get(name);
            if (bean == null) {
                throw new BeanFactoryException("No bean " + name);
            }
            return bean;
        };
    }

    private static void openWindow(Session session) throws Exception {
        AppView app = appView(session);
        JFrame frame = new JFrame("POS");
        ticket.setNumero_order(1);
        JTabbedPane tabs = new JTabbedPane();

        AppConfig config = new AppConfig();
        config.load();
        JPanelTicketSetup setup = new JPanelTicketSetup((DataLogicSales) app.getBean(DataLogicSales.class.getName()));
        setup.loadProperties(config);
        JButton save = new JButton("Save");
        save.addActionListener(e -> run(frame, () -> {
            setup.saveProperties(config);
            config.save();
        }));
        JPanel setupTab = new JPanel(new BorderLayout());
        setupTab.add(setup.getConfigComponent(), BorderLayout.CENTER);
        setupTab.add(save, BorderLayout.SOUTH);
        tabs.add("Ticket setup", setupTab);

        JSupport support = new JSupport();
        support.init(app);
        support.activate();
        tabs.add(support.getTitle(), support.getComponent());

        JTextField name = new JTextField("Coffee");
        JTextField quantity = new JTextField("1");
        JTextField price = new JTextField("2.50");
        JTextField taxRate = new JTextField("0.2");
        JComboBox<String> paymentType = new JComboBox<>(new String[] {"cash", "card", "cheque"});
        JTextField amount = new JTextField();
        JLabel status = new JLabel();
        JButton add = new JButton("Add line");
        add.addActionListener(e -> run(frame, () -> {
            ticket.getLines().add(new TicketLineInfo(name.getText(), name.getText(), Double.parseDouble(quantity.getText()),
                    Double.parseDouble(price.getText()), Double.parseDouble(taxRate.getText())));
            status.setText(ticket.getLines().size() + " lines, total " + ticket.printTotal());
        }));
        JButton pay = new JButton("Pay");
        pay.addActionListener(e -> run(frame, () -> {
            PreparedStatement insert = session.getConnection().prepareStatement(
                    "INSERT INTO payments (id, receipt, payment, total) VALUES (?, ?, ?, ?)");
            insert.setString(1, UUID.randomUUID().toString());
            insert.setString(2, ticket.getId());
            insert.setString(3, (String) paymentType.getSelectedItem());
            insert.setDouble(4, Double.parseDouble(amount.getText()));
            insert.executeUpdate();
            status.setText("Paid " + amount.getText() + " by " + paymentType.getSelectedItem());
        }));
        JButton detail = new JButton("Detail");
        detail.addActionListener(e -> run(frame, () -> JDetail.showMessage(frame, app, ticket)));
        JButton next = new JButton("New ticket");
        next.addActionListener(e -> {
            int numero = ticket.getNumero_order() + 1;
            ticket = new TicketInfo();
            ticket.setNumero_order(numero);
            status.setText("Ticket " + numero);
        });
        JPanel ticketTab = new JPanel(new GridLayout(0, 2, 5, 5));
        for (Object[] row : new Object[][] {{"Product", name}, {"Quantity", quantity}, {"Net price", price},
                {"Tax rate", taxRate}, {add, status}, {"Payment", paymentType}, {"Amount", amount}, {pay, detail}, {next}}) {
            for (Object cell : row) {
                ticketTab.add(cell instanceof String ? new JLabel((String) cell) : (Component) cell);
            }
        }
        JPanel ticketPane = new JPanel(new BorderLayout());
        ticketPane.add(ticketTab, BorderLayout.NORTH);
        tabs.add("Ticket", ticketPane);

        frame.add(tabs);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 600);
        frame.setVisible(true);
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs a window action; a failure is shown to the user. */
    private static void run(JFrame frame, Action action) {
        try {
            action.run();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, e.toString(), "POS", JOptionPane.ERROR_MESSAGE);
        }
    }
}
