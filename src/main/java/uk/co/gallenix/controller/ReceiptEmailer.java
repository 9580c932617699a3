/*
 * Asks for an email address, renders the ticket through the POS printing code, then uploads
 * ~/receipt.png with that address; the whole sequence runs inside the constructor. Cancelling the
 * dialog or any failure while printing stops it before the upload, and the upload's result is not
 * checked.
 */
package uk.co.gallenix.controller;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.scripting.ScriptEngine;
import com.telvozo.pos.scripting.ScriptFactory;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/** Email the receipt image */
public class ReceiptEmailer {

	static final Logger logger = Logger.getLogger(ReceiptEmailer.class);

	public ReceiptEmailer(Object ticketInfo) {

		String emailAddress = getEmailAddress();
		if (emailAddress != null && printTicket(ticketInfo)) {

			File receipt = new File(System.getProperty("user.home")
					+ "/receipt.png");
			emailReceipt(receipt, emailAddress);

		}

	}

	private String getEmailAddress() {

		String emailAddress = null;
		// showInputDialog returns null on cancel but an empty string for an empty entry, and an
		// empty entry still goes on to printing.
		if ((emailAddress = JOptionPane.showInputDialog(null,
				"Please enter an email address !")) != null) {
			return emailAddress;
		} else {
			return null;
		}
	}

	private boolean printTicket(Object ticketInfo) {

		try {

			DataLogicSystem m_dlSystem;

			// The POS database, from the POS settings (~/unicentaopos.properties)
			AppConfig config = new AppConfig();
			// Loads the POS's own settings to open its database, where the ticket template is
			// stored as a resource.
			config.load();
			Session s = new Session(config.getProperty("db.URL"), config.getProperty("db.user"),
					config.getProperty("db.password"));

			m_dlSystem = new DataLogicSystem();
			m_dlSystem.init(s);

			String newticket = m_dlSystem.getResourceAsXML("Printer.TicketPreview");

			DeviceTicket t = new DeviceTicket();

			TicketParser tp = new TicketParser(t, m_dlSystem);

			ScriptEngine script = ScriptFactory.getScriptEngine("velocity");
			// The velocity template sees the ticket object under the name ticket; its evaluated
			// output is the XML the parser prints.
			script.put("ticket", ticketInfo);

			// Hand over the xml file to the ticket parser
			tp.printTicket(script.eval(newticket).toString());
			return true;

		} catch (Exception e) {
			logger.error("Receipt not printed, not emailed", e);
			return false;
		}
	}

	private void emailReceipt(File file, String emailAddress) {
		FileUploadClient client = new FileUploadClient();
		client.uploadFile(file, emailAddress);
	}

}
