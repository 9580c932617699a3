package uk.co.gallenix.controller;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.scripting.ScriptEngine;
import com.telvozo.pos.scripting.ScriptFactory;

import java.io.File;

import javax.swing.JOptionPane;

/** Email the receipt image */
public class ReceiptEmailer {

	public ReceiptEmailer(Object ticketInfo) {

		String emailAddress = getEmailAddress();
		if (emailAddress != null) {

			printTicket(ticketInfo);

			File receipt = new File(System.getProperty("user.home")
					+ "/receipt.png");
			emailReceipt(receipt, emailAddress);

		}

	}

	private String getEmailAddress() {

		String emailAddress = null;
		if ((emailAddress = JOptionPane.showInputDialog(null,
				"Please enter an email address !")) != null) {
			return emailAddress;
		} else {
			return null;
		}
	}

	private void printTicket(Object ticketInfo) {

		try {

			DataLogicSystem m_dlSystem;

			Session s = new Session("jdbc:mysql://localhost:3306/pos", "root",
					"password");

			m_dlSystem = new DataLogicSystem();
			m_dlSystem.init(s);

			String newticket = m_dlSystem.getResourceAsXML("Printer.TicketPreview");

			DeviceTicket t = new DeviceTicket();

			TicketParser tp = new TicketParser(t, m_dlSystem);

			ScriptEngine script = ScriptFactory.getScriptEngine("velocity");
			script.put("ticket", ticketInfo);

			// Hand over the xml file to the ticket parser
			tp.printTicket(script.eval(newticket).toString());

		} catch (Exception e) {
		}
	}

	private void emailReceipt(File file, String emailAddress) {
		FileUploadClient client = new FileUploadClient();
		client.uploadFile(file, emailAddress);
	}

}
