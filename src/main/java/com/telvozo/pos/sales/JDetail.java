/*
 * Builds and shows a modal Swing dialog with the details of one order: a header with the order
 * number and date, one row per ticket line, the order total, and each payment with its type and
 * amount. The entry point is showMessage, which finds the enclosing Frame or Dialog, creates the
 * dialog with it as owner, sets its size and icon, then calls init. init wires up the scroll pane,
 * looks up DataLogicSales through the AppView, loads the order's payments and calls load to build
 * the rows. Because the dialog is modal, the final setVisible(true) blocks the caller until the
 * dialog is closed.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class JDetail extends JDialog {

    private AppView app;
    protected DataLogicSales dlSales;
    protected DefaultTableModel modelOrder;
    /**
     * Shared by every instance. It prints day/month/four-digit year, then the literal "à", then
     * the 24-hour time used in the title label.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy à HH:mm");

    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

    private TicketInfo currentOrder;

    private JFlowPanel panelDetail;
    JScrollPane scroll;

    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;

    private JLabel labelTitle;
    private JLabel titleQtt;
    private JLabel titleProduct;
    private JLabel titlePrice;
    private JPanel titleLine;

    private JPanel panelTotal;
    private JLabel titleTotal;
    private JLabel labelTotal;

    private CaisseInfo caisse;
    private List<PaymentLine> payments;
    private List<TaxeLine> taxes;
    private List<TaxeLine> taxesDivers;
    private List<TaxeLine> allTaxes;
    private Integer m_iSales;
    private Integer nbproduct;
    private Integer nbProductDiver;
    private Integer allProduct;
    private PaymentsModel m_PaymentsCaisse;
    private double caBrut;
    private List<UserCaisseInfo> users;
    private double tvas;
    private double caNet;
    private double caCanceled;

    /**
     * Both constructors are private, so instances come only from showMessage, which picks one by
     * the type of the owner window.
     */
    private JDetail(Frame parent, boolean modal) {
        super(parent, modal);
    }

    private JDetail(Dialog parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * The steps run in order. initComponents sets the close behaviour and size first. dlSales and
     * payments must be set before load, because load iterates over payments. setVisible comes
     * last, so the dialog appears with its content already built.
     */
    private void init(AppView app, TicketInfo order) throws BasicException {
        initComponents();

        panelDetail = new JFlowPanel();
        scroll = new JScrollPane(panelDetail); // Putting the panel into a JScrollPane
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Only the width matters here, because the vertical bar is drawn 25 pixels wide. The
        // horizontal bar is never shown, so rows wider than the view are clipped.
        scroll.getVerticalScrollBar().setPreferredSize(new Dimension(25, 35));

        panelDetail.setAlignmentY(Component.CENTER_ALIGNMENT);

        add(scroll, BorderLayout.CENTER);

        this.app = app;
        // The bean is fetched by its class name and cast. A bean of any other type would throw a
        // ClassCastException here.
        dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");

        currentOrder = order;

        // If this returned null, the payment loop in load would throw a NullPointerException.
        payments = dlSales.loadPaymentByTicket(currentOrder.getId());
        load();
        // Replaces the "Impression" title set in initComponents.
        setTitle("Detail commande");
        setVisible(true);
    }

    /**
     * Walks up the parent chain until it reaches a Frame or a Dialog. For example, a button in a
     * panel inside a JFrame resolves to that JFrame. If the chain ends in null, or parent is null,
     * a new hidden JFrame becomes the owner.
     */
    private static Window getWindow(Component parent) {

        if (parent == null) {
            return new JFrame();
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            return getWindow(parent.getParent());
        }
    }

    public static void showMessage(Component parent,AppView app, TicketInfo order) throws BasicException, IOException  {
        Window window = getWindow(parent);

        JDetail myMsg;
        // getWindow returns only a Frame, a Dialog or a new JFrame, so the Dialog cast in the else
        // branch cannot fail.
        if (window instanceof Frame) {
            myMsg = new JDetail((Frame) window, true);
        } else {
            myMsg = new JDetail((Dialog) window, true);
        }
        // pack is never called, so the size set by setSize in initComponents decides the shown
        // size.
        myMsg.setPreferredSize(new Dimension(1000, 500));
        // getResource returns null if the image is not on the classpath, and ImageIO.read then
        // throws. A failed read throws IOException.
        myMsg.setIconImage(ImageIO.read(JDetail.class.getClassLoader().getResource("com/telvozo/images/favicon.png")));
        myMsg.init(app, order);
    }

    /**
     * Rebuilds the whole content from currentOrder and payments, so it can be called again to
     * refresh. Rows are 800 wide, with columns of 100, 200 and 100 laid out left to right.
     */
    public void load() throws BasicException {
        int width = 800;

        // Clearing first keeps repeated calls from stacking duplicate rows.
        panelDetail.removeAll();

        // An empty panel used as a 20-pixel spacer above the title.
        JPanel panelHeader = new JPanel();
        panelHeader.setPreferredSize(new Dimension(width, 20));
        panelDetail.add(panelHeader);

        labelTitle = new JLabel();
        labelTitle.setHorizontalAlignment(SwingConstants.LEFT);
        labelTitle.setFont(new Font("Arial", Font.BOLD, 14));
        labelTitle.setText("Commande N° " + currentOrder.getNumero_order() + " " + dateFormatter.format(currentOrder.getDate()));
        labelTitle.setPreferredSize(new Dimension(width, 20));
        panelDetail.add(labelTitle);

        titleLine = new JPanel();
        titleLine.setLayout(new FlowLayout(FlowLayout.LEFT));
        titleLine.setPreferredSize(new Dimension(width, 30));

        titleQtt = new JLabel();
        titleQtt.setFont(new Font("Arial", Font.BOLD, 14));
        titleQtt.setText("Qtt");
        titleQtt.setPreferredSize(new Dimension(100, 30));

        titleProduct = new JLabel();
        titleProduct.setFont(new Font("Arial", Font.BOLD, 14));
        titleProduct.setText("produit");
        titleProduct.setPreferredSize(new Dimension(200, 30));

        titlePrice = new JLabel();
        titlePrice.setFont(new Font("Arial", Font.BOLD, 14));
        titlePrice.setText("total");
        titlePrice.setPreferredSize(new Dimension(100, 30));

        titleLine.add(titleQtt);
        titleLine.add(titleProduct);
        titleLine.add(titlePrice);
        panelDetail.add(titleLine);

        separator1 = new JSeparator();
        separator1.setPreferredSize(new Dimension(600, 5));
        panelDetail.add(separator1);

        // One row per ticket line, using the same column widths as the header. An empty order
        // yields no rows, so the first two separators end up next to each other.
        for (TicketLineInfo line : currentOrder.getLines()) {

            JPanel panelLine = new JPanel();
            panelLine.setLayout(new FlowLayout(FlowLayout.LEFT));
            panelLine.setPreferredSize(new Dimension(width, 30));

            JLabel labelqtt = new JLabel();
            labelqtt.setFont(new Font("Arial", Font.BOLD, 14));
            labelqtt.setText(line.printMultiply());
            labelqtt.setPreferredSize(new Dimension(100, 30));

            JLabel labelProduct = new JLabel();
            labelProduct.setFont(new Font("Arial", Font.BOLD, 14));
            labelProduct.setText(line.printName());
            labelProduct.setPreferredSize(new Dimension(200, 30));

            JLabel labelPrice = new JLabel();
            labelPrice.setFont(new Font("Arial", Font.BOLD, 14));
            labelPrice.setText(line.printValue());
            labelPrice.setPreferredSize(new Dimension(100, 30));

            panelLine.add(labelqtt);
            panelLine.add(labelProduct);
            panelLine.add(labelPrice);

            panelDetail.add(panelLine);

        }

        separator2 = new JSeparator();
        separator2.setPreferredSize(new Dimension(600, 5));
        panelDetail.add(separator2);

        titleTotal = new JLabel();
        panelTotal = new JPanel();
        labelTotal = new JLabel();
        panelTotal.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelTotal.setPreferredSize(new Dimension(width, 30));

        titleTotal.setFont(new Font("Arial", Font.BOLD, 14));
        titleTotal.setText("Total");
        // The width spans the quantity and product columns (100 + 200), which places the total
        // under the price column.
        titleTotal.setPreferredSize(new Dimension(300, 30));

        labelTotal.setFont(new Font("Arial", Font.BOLD, 14));
        labelTotal.setText(currentOrder.printTotal());
        labelTotal.setPreferredSize(new Dimension(100, 30));

        panelTotal.add(titleTotal);
        panelTotal.add(labelTotal);
        panelDetail.add(panelTotal);

        JLabel paymentTitle = new JLabel();
        paymentTitle.setHorizontalAlignment(SwingConstants.LEFT);
        paymentTitle.setFont(new Font("Arial", Font.BOLD, 14));
        paymentTitle.setText("Modes de paiement");
        paymentTitle.setPreferredSize(new Dimension(width, 20));
        panelDetail.add(paymentTitle);
        // separator 3
        separator3 = new JSeparator();
        separator3.setPreferredSize(new Dimension(600, 5));
        panelDetail.add(separator3);

        // Each row shows the payment type, " : ", and the value formatted with Formats.CURRENCY. A
        // ticket with no payments shows only the heading and separator.
        for (PaymentLine payment : payments) {
            JPanel panelPayment = new JPanel();
            panelPayment.setLayout(new FlowLayout(FlowLayout.LEFT));
            panelPayment.setPreferredSize(new Dimension(width, 20));

            JLabel typePayment = new JLabel();
            typePayment.setFont(new Font("Arial", Font.BOLD, 14));
            typePayment.setText(payment.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(payment.getM_PaymentValue()));
            typePayment.setPreferredSize(new Dimension(300, 20));
            panelPayment.add(typePayment);
            panelDetail.add(panelPayment);
        }

        // Components are added to a container that may already be visible on later calls.
        // revalidate re-runs layout and repaint redraws it.
        panelDetail.revalidate();
        panelDetail.repaint();

    }

    private void initComponents() {

        // DISPOSE_ON_CLOSE releases the dialog's resources when the user closes it.
        // setLocationRelativeTo(null) centres it on the screen.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impression");
        setSize(new java.awt.Dimension(826, 438));
        setLocationRelativeTo(null);
    }
}
