/*
 * Shows a Swing view titled "Historique" that displays a fixed technical-support notice and the
 * installation's license identifier. The constructor builds the labels, then reads
 * AppLocal.licenseText.getLicenseID(), groups its characters in dash-separated pairs, and writes
 * the result into jLabel4. init only stores the AppView. activate does nothing, and deactivate
 * always returns true.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.sales.TicketsEditor;
import com.telvozo.pos.ticket.MonthInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.orderPaymentInfo;
import com.telvozo.pos.util.InactivityListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

public class JSupport extends JPanel implements JPanelView, BeanFactoryApp {

    private TicketParser m_TTP; 
    protected DefaultTableModel modelOrder;
    protected DefaultTableModel modelDetail;
	protected AppView m_App;
	protected DataLogicSystem dlSystem;		
        protected DataLogicSales dlSales;
                
	private Action logout;
	private InactivityListener listener;
        private Integer delay = 0;
        protected TicketsEditor m_panelticket;
       
        
        private List<TicketInfo> tickts;
        private List<orderPaymentInfo> payments;
                
        private List<orderPaymentInfo> paymentsMonth;
        private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        private Double cash;
        private Double card;
        private Double cheque;
        private Double free;
        private Double debt;
        private Double cashMonth;
        private Double cardMonth;
        private Double chequeMonth;
        private Double freeMonth;
        private Double debtMonth;
        private int countOrder;
        private Double totalOrder;
         private List<Integer> listCancel;
        private Date date;
        private int numberOrderMonth;
        private Double totalOrderMonth;
        private List<MonthInfo> listMonths;
        private MonthInfo month;
        private int year;
        private PaymentsModel m_PaymentsDay = null;
        private PaymentsModel m_PaymentsMonth = null;

	   private Date dateStart;
	   private Date dateEnd;
	   private boolean load;	
           private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanelTitle;
	
    
	/** Creates new form JSupport */
    public JSupport() {
        initComponents();
         // Concatenating with "" turns whatever getLicenseID returns into a String. A null
         // reference would become the text "null".
         String id = AppLocal.licenseText.getLicenseID()+"";
         StringBuilder stringBuilder =  new StringBuilder(); 
        // group the license ID in pairs separated by dashes
        for(int i = 0; i < id.length(); i++) 
        { 
          stringBuilder.append(id.charAt(i));
          // Adds a dash after every second character except the last. "123456" becomes "12-34-56",
          // and "1234567" becomes "12-34-56-7". An empty ID leaves the label empty.
          if ((i + 1)%2 == 0 && i != 0 && i < id.length() - 1){
            stringBuilder.append("-");
          }
        } 
        
        // The grouped ID is also printed to standard output each time the view is constructed.
        System.out.println(stringBuilder);
        String string = stringBuilder.toString();
        // The label text is set once here; activate does not recompute it.
        jLabel4.setText(string);
        
	
    }

   

	@Override
	public void init(AppView app) throws BeanFactoryException {
		m_App = app;
	}

	@Override
	public Object getBean() {

		return this;

	}

	public JComponent getComponent() {
		return this;
	}

	public void activate() throws BasicException {

        
	}

	@Override
	public boolean deactivate() {
		return true;
	}

	@Override
	public String getTitle() {
		return "Historique";
	}

     /**
      * JSupport sets no layout of its own, so it uses JPanel's default FlowLayout and places the
      * title panel and jPanel1 in a row, wrapping when space runs out.
      */
     private void initComponents() {

        jPanelTitle = new JPanel();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        jPanelTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getDefaults().getColor("Button.darkShadow")));
        jPanelTitle.setPreferredSize(new Dimension(1197, 50));

        jLabel1.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Support technique");
        jLabel1.setPreferredSize(new Dimension(150, 30));
        jPanelTitle.add(jLabel1);

        add(jPanelTitle);

        // A single-column GridBagLayout stacks the notice in row 0 and the license row in row 1.
        // An ipadx of 10 adds 10 pixels to each one's minimum width.
        GridBagLayout jPanel1Layout = new GridBagLayout();
        jPanel1Layout.columnWidths = new int[] {1};
        jPanel1Layout.columnWeights = new double[] {0.0};
        jPanel1Layout.rowWeights = new double[] {1.0};
        jPanel1.setLayout(jPanel1Layout);

        jLabel2.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        // Each hr tag draws a horizontal rule, so the notice shows as lines separated by rules.
        jLabel2.setText("<HTML><pre><hr>Support Technique ouvert de 10h00 à 19h00<hr>Du Lundi au vendredi <hr>N° Support : 01 00 00 00 00 <hr>Envoyer un email à  : support@vendor.example</pre></HTML>");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        jPanel1.add(jLabel2, gridBagConstraints);

        jLabel3.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        jLabel3.setText("Votre Identificateur de licence :");
        jPanel2.add(jLabel3);

        // If this font family is not installed, Java falls back to a default logical font, and the
        // ID still displays.
        jLabel4.setFont(new Font("DigifaceWide", 1, 14)); // NOI18N
        jLabel4.setForeground(Color.decode("#e74c3c"));
        // The constructor overwrites this text with the grouped license ID once initComponents
        // returns.
        jLabel4.setText("12344567789");
        jPanel2.add(jLabel4);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 10;
        jPanel1.add(jPanel2, gridBagConstraints);

        add(jPanel1);

    }   
}
