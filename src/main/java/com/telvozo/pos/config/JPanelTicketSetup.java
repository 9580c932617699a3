/*
 * Shows a Swing settings panel where the user edits a ticket footer and a phone number, next to a
 * preview receipt that displays them. The constructor that takes DataLogicSales fills the receipt
 * header from the record returned by getMarqueNF. Key listeners copy typed text into the preview.
 * loadProperties and saveProperties move the footer.restaurant and phone.restaurant values between
 * AppConfig and the fields, and both then clear the DirtyManager that hasChanged reports.
 * initComponents creates every widget, so each constructor calls it before touching any of them.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.MarqueNFC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Gestion de l'entetet du ticket 
 * Coordonnees de la societe ... 
 *
 */
public class JPanelTicketSetup  extends JPanel implements PanelConfig {

    /**
     * Registered as a DocumentListener on both text fields in initComponents, so it is notified of
     * their edits; hasChanged reads it through isDirty, and loading or saving resets it with
     * setDirty(false).
     */
    private DirtyManager dirty = new DirtyManager();
    private String receipt = "1";

    private Integer x = 0;
     private Integer ps = 0;
     private DataLogicSales dlSales;
     private MarqueNFC marqueNF;
     /**
      * The footer is wrapped in these tags before it goes into a JLabel, so Swing renders it as
      * preformatted HTML and keeps the line breaks typed in the multi-line text area.
      */
     String htmlpre = "<html><pre>";
     String htmlpreEnd = "</pre></html>";
    private JLabel jAdresse;
    private JLabel jCompany;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelFooter;
    private JLabel jLabelPhone;
    private JLabel jLabeldate;
    private JLabel jNAF;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel jSiret;
    private JLabel jTVA;
    private JTextField jTextField2;
    private JTextArea jTextFooter;
    private JTextField jTextPhone;
    private JLabel jZC;


    /**
     * initComponents must come first because the header labels used below are created there. If
     * getMarqueNF returns null, the header labels stay blank. If it throws BasicException, an
     * error dialog is shown and the panel is still built with its listeners. For example, zip code
     * 75001 and city Paris show as "75001 Paris".
     */
    public  JPanelTicketSetup(DataLogicSales dlSale) {
        initComponents();
        this.dlSales = dlSale;
        
        try {
            marqueNF = dlSales.getMarqueNF();
            if (marqueNF != null){
                  jCompany.setText(marqueNF.getCompany());
                    jAdresse.setText(marqueNF.getAdresse1());
                    jZC.setText(marqueNF.getZipCode()+" "+marqueNF.getCity());
                    jSiret.setText("Siret : " + marqueNF.getSiret());
                    jTVA.setText("TVA INTRA : "+ marqueNF.getIntraTVA());
                    jNAF.setText("Code NAF : " +marqueNF.getCodeNAF());
            }
        } catch (BasicException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "En-tête de ticket", JOptionPane.ERROR_MESSAGE);
        }
      
        // Runs on key release, after the typed character is in the document, so getText includes
        // it. Text set without a key release, such as setText in loadProperties, does not reach
        // the preview through this listener.
        jTextFooter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e ) {
                jLabelFooter.setText(htmlpre+jTextFooter.getText()+htmlpreEnd);
            }
        });
        // The preview line is always prefixed with "Tel : " plus the raw field text, so an empty
        // field shows just the prefix.
        jTextPhone.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e ) {
                jLabelPhone.setText("Tel : " +jTextPhone.getText());
            }
        });
    }
    /**
     * Builds the same widgets without reading the header record, so the header labels stay empty
     * and dlSales stays null. Only the footer gets a live-preview listener here; the phone preview
     * changes only when loadProperties sets it.
     */
    public JPanelTicketSetup() {
        initComponents();

        jTextFooter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e ) {
                jLabelFooter.setText(htmlpre+jTextFooter.getText()+htmlpreEnd);
            }
        });

    }

    public boolean hasChanged() {
        return dirty.isDirty();
    }

    public Component getConfigComponent() {

        return this;
    }

    /**
     * The phone value is read inside the footer check, so a stored phone is ignored when
     * footer.restaurant is absent. Here the preview receives the footer text without the htmlpre
     * wrapper that the key listener adds.
     */
    public void loadProperties(AppConfig config) {
  
         if(config.getProperty("footer.restaurant")!= null) 
         {
              //set footer text value
              jTextFooter.setText(config.getProperty("footer.restaurant"));
              //Set footer on panel ticket sample
              jLabelFooter.setText(jTextFooter.getText());    
              
              //set phone text value
              jTextPhone.setText(config.getProperty("phone.restaurant"));
              //Set phone on panel ticket sample
              jLabelPhone.setText(jTextPhone.getText());    
         }
                 
         // The setText calls above fire document events to the dirty listener. Clearing it
         // afterwards makes a freshly loaded panel report hasChanged as false.
         dirty.setDirty(false);
    }
    /**
     * Both keys are written every time, even when the fields are empty, and the dirty flag is then
     * cleared so hasChanged returns false until the next edit.
     */
    public void saveProperties(AppConfig config) {
           config.setProperty("footer.restaurant",jTextFooter.getText());
           config.setProperty("phone.restaurant",jTextPhone.getText());
        dirty.setDirty(false);
    }

  
    /**
     * Builds two halves. jPanel1 holds the editing fields at fixed bounds. jPanel2 is the white,
     * bordered preview receipt. jPanel4 puts the preview at LINE_START and the editor in the
     * center, and the whole thing sits inside a scroll pane.
     */
    private void initComponents() {

        jTextField2 = new JTextField();
        jScrollPane1 = new JScrollPane();
        jPanel4 = new JPanel();
        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jLabel4 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextFooter = new JTextArea();
        jLabel1 = new JLabel();
        jTextPhone = new JTextField();
        jPanel2 = new JPanel();
        jLabelFooter = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabeldate = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jCompany = new JLabel();
        jAdresse = new JLabel();
        jZC = new JLabel();
        jSiret = new JLabel();
        jTVA = new JLabel();
        jLabelPhone = new JLabel();
        jNAF = new JLabel();

        jTextField2.setText("jTextField2");

        setPreferredSize(new Dimension(700, 500));
        setLayout(new BorderLayout());

        jPanel4.setLayout(new BorderLayout());

        jPanel3.setLayout(new BorderLayout());

        jPanel1.setFont(new Font("Arial", 0, 12));
        // With a null layout, setBounds is the only positioning, so a component added here without
        // bounds gets zero size and is not visible.
        jPanel1.setLayout(null);

        jLabel4.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setText("Pied de ticket");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(50, 80, 100, 15);

        jTextFooter.setColumns(20);
        jTextFooter.setRows(5);
        jScrollPane2.setViewportView(jTextFooter);

        jPanel1.add(jScrollPane2);
        jScrollPane2.setBounds(240, 80, 300, 80);

        jLabel1.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setText("Telephone");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(50, 30, 120, 15);
        jPanel1.add(jTextPhone);
        jTextPhone.setBounds(240, 20, 300, 30);
        // Attaching the same listener to both documents means an edit in either field marks the
        // whole panel as changed.
        jTextFooter.getDocument().addDocumentListener(dirty);
        jTextPhone.getDocument().addDocumentListener(dirty);

        jPanel3.add(jPanel1, BorderLayout.CENTER);
        jPanel1.getAccessibleContext().setAccessibleName("En-tête de ticket");

        jPanel4.add(jPanel3, BorderLayout.CENTER);

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel2.setPreferredSize(new Dimension(300, 340));
        jPanel2.setLayout(new AbsoluteLayout());

        jLabelFooter.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        jLabelFooter.setHorizontalAlignment(SwingConstants.CENTER);
        // The footer label sits at y 430, the lowest position in the preview, below the totals.
        jPanel2.add(jLabelFooter, new AbsoluteConstraints(20, 430, 250, 30));

        jLabel5.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel5, new AbsoluteConstraints(10, 340, 260, 10));

        jLabel6.setText("Commande 1");
        // A width or height of -1 in AbsoluteConstraints makes AbsoluteLayout use the component's
        // preferred size for that dimension.
        jPanel2.add(jLabel6, new AbsoluteConstraints(10, 260, -1, -1));

        jPanel2.add(jLabeldate, new AbsoluteConstraints(140, 220, 150, 20));

        jLabel7.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel7, new AbsoluteConstraints(10, 250, 260, 10));

        jLabel8.setText("QTE  DESIGNATION                        PRIX    TOTAL");
        jPanel2.add(jLabel8, new AbsoluteConstraints(10, 300, 260, -1));

        // The fixed receipt figures agree with each other: 2 units at 10 give a line total of 20,
        // and 18 excluding tax plus 2 of TVA gives the 20 net shown below.
        jLabel9.setText("2       article                                          10        20");
        jPanel2.add(jLabel9, new AbsoluteConstraints(10, 320, 250, -1));

        jLabel10.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel10, new AbsoluteConstraints(10, 280, 260, 10));

        jLabel11.setText("TVA  10% : 2 €");
        jPanel2.add(jLabel11, new AbsoluteConstraints(10, 380, 90, -1));

        jLabel12.setText("Total  HT  : 18 €");
        jPanel2.add(jLabel12, new AbsoluteConstraints(10, 360, 100, -1));

        jLabel13.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel13.setText("NET A PAYER : 20 €");
        jPanel2.add(jLabel13, new AbsoluteConstraints(140, 400, 120, -1));

        jCompany.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jCompany.setHorizontalAlignment(SwingConstants.CENTER);
        // The header labels share x 70 and width 150 and are spaced 30 pixels apart from y 10, so
        // centered text lines up in one column.
        jPanel2.add(jCompany, new AbsoluteConstraints(70, 10, 150, 20));

        jAdresse.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jAdresse, new AbsoluteConstraints(70, 40, 150, 20));

        jZC.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jZC, new AbsoluteConstraints(70, 70, 150, 20));

        jSiret.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jSiret, new AbsoluteConstraints(70, 100, 150, 20));

        jTVA.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jTVA, new AbsoluteConstraints(70, 130, 150, 20));

        jLabelPhone.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jLabelPhone, new AbsoluteConstraints(70, 190, 150, 20));

        jNAF.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jNAF, new AbsoluteConstraints(70, 160, 150, 20));

        jPanel4.add(jPanel2, BorderLayout.LINE_START);

        jScrollPane1.setViewportView(jPanel4);

        add(jScrollPane1, BorderLayout.CENTER);
    }    
}
