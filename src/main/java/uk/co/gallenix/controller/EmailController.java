/*
 * Sends the current ticket's receipt to a typed email address and shows the account's email
 * allowance. initialize starts a background task that fetches the subscription with the stored
 * credentials and fills the labels on the JavaFX thread, or marks them offline and disables
 * sending. sendEmail validates the address, then on a worker thread checks the customer, uploads
 * the receipt, turns each ticket line into a ReceiptProduct tagged with the returned receipt id
 * and saves them. The worker passes its outcome back through the receiptId and productsSaved
 * fields, which a Platform.runLater block reads to update the message label.
 */
package uk.co.gallenix.controller;

import app.ui.ScreenController;
import app.ui.ScreenManager;

import com.telvozo.pos.ticket.TicketLineInfo;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.common.DelayedAction;
import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.domain.Customer;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.domain.Subscription;
import uk.co.gallenix.service.ReceiptService;

/**
 * 
 * Controller for the email form / settings tab
 * 
 */
public class EmailController implements ScreenController, Initializable {

	static final Logger logger = Logger.getLogger(EmailController.class);

	public ScreenManager controller;

	public TextField emailAddress;
	public Label messageLabel;

	ReceiptService defaultService = new ReceiptService();

	// settings
	public ProgressIndicator progressIndicator;
	public Label subscriptionName;
	public Label maxEmails;
	public Label currentEmailCount;
	public Hyperlink settings;

	public ProgressBar sendProgress;
	public Button sendEmail;

	public StackPane loadingOverlay;

	public String systemUserEmail = PosAppsProperties.getUserName();
	/**
	 * Read once, when the controller is created, and HTML-escaped; sendEmail passes this value to
	 * sendReceipt unchanged.
	 */
	public String password = StringEscapeUtils.escapeHtml(PosAppsProperties
			.getPassword());
	/**
	 * Written by the worker thread in sendEmail and read by its runLater block; a null or empty
	 * value there is shown as an error and re-enables the button.
	 */
	public String receiptId = null;
	/**
	 * Starts true, so the success message mentions unsaved products only when saveProducts
	 * returned false.
	 */
	public boolean productsSaved = true;

	public File receipt;

	public void goToPortal(ActionEvent event) {
		messageLabel.setText("Please go to posapps.io and login with your details ...");
	}

	public void goToSettings(ActionEvent event) {
		controller.setScreen("Settings");
	}

	/**
	 * Check if the email is valid
	 * If it is then set the customer
	 * print the receipt 
	 * get the receipt id and then parse out the products 
	 * save the products
	 */
	public void sendEmail(ActionEvent event) {

		// Check for receipt.png first ...
		receipt = new File(System.getProperty("user.home") + "/receipt.png");
		// The receipt is printed only when ~/receipt.png is absent; an existing image is left in
		// place.
		if (!receipt.exists()) {
			// Print the receipt
			Utilities.printTicket(AppContext.getTicketInfo());
		}

		logger.debug("Current Locale !! : " + Locale.getDefault());

		// A null or invalid address takes the else branch, which swaps the field's style to fail
		// and sends nothing.
		final String text = emailAddress.getText();
		if (text != null
				&& Utilities.isValidEmailAddress(text)) {
			emailAddress.getStyleClass().remove("fail");
			emailAddress.getStyleClass().add("success");

			messageLabel.setText("Sending receipt by email now :)");

			sendProgress.setVisible(true);
			// The button stays disabled from here until the runLater block reports an error; on
			// success it is not re-enabled.
			sendEmail.setDisable(true);

			final Task<String> task = new Task<String>() {
				protected String call() {

					Customer customer;

					// A customer already held in AppContext is used as it is; only a new Customer
					// gets the typed address, though the receipt itself is always sent to the
					// typed text.
					if ((customer = AppContext.getCustomer()) == null) {
						customer = new Customer();
						customer.setEmailAddress(text);
					}

					// A null result skips the upload and leaves receiptId as it was, so the
					// runLater block below reports no response.
					String emailSet = defaultService.checkCustomer(customer);
					if (emailSet != null) {

						// Send the receipt and get the receipt id
						receiptId = defaultService.sendReceipt(
								AppContext.RECEIPT_FILE, text, systemUserEmail,
								password);

						// Get a list of the products from the ticket
						// and save them with the receipt id
						List<TicketLineInfo> products = AppContext.getTicketInfo().getLines();

						logger.debug(" ***** Products ! *****");

						List<ReceiptProduct> receiptProducts = new ArrayList<ReceiptProduct>();

						// Get Currency Symbol
						Currency currency = Currency.getInstance(Locale
								.getDefault());
						// One symbol, taken from the default locale, is stamped on every product.
						String currencySymbol = currency.getSymbol();

						for (TicketLineInfo ticketLine : products) {

							ReceiptProduct product = new ReceiptProduct();

							product.setProductName(ticketLine.printName());
							product.setQuantity(ticketLine.printMultiply());
							// Money values are stored as strings from getNumberValue, e.g. a tax
							// of 1.5 becomes "1.5".
							product.setReceiptTax(getNumberValue(ticketLine
									.getTax()));
							logger.debug("Tax" + ticketLine.getTax());
							product.setReceiptTotal(getNumberValue(ticketLine
									.getValue()));
							logger.debug("Total" + ticketLine.getValue());
							product.setNetUnitPrice(getNumberValue(ticketLine
									.getPrice()));
							logger.debug("NetUnitPrice" + ticketLine.getPrice());
							product.setGrossUnitPrice(getNumberValue(ticketLine
									.getPriceTax()));
							logger.debug("GrossUnitPrice"
									+ ticketLine.getPriceTax());
							product.setCurrencySymbol(currencySymbol);
							// Links each saved product to the receipt the server has just created.
							product.setReceiptEmailId(receiptId);

							receiptProducts.add(product);
						}

						// Save the products
						productsSaved = defaultService.saveProducts(receiptProducts);

					} else {
						logger.debug("Receipt has not been sent !");
					}
					
					// Labels and buttons may only be touched on the JavaFX thread, so the result
					// is applied there rather than in call().
					javafx.application.Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

            				// Success means a non-empty receipt id; the outcome of saving products
            				// only changes the wording, not the branch.
            				if (receiptId != null && !receiptId.equalsIgnoreCase("")) {

            					messageLabel.setText(productsSaved ? "Email sent ! ... bye"
            							: "Email sent, products not saved ! ... bye");
            					DelayedAction action = new DelayedAction();
            					action.closePosApps(2);

            				} else {
            					messageLabel.setText("Error : No Response");
            					sendEmail.setDisable(false);
            				}

                        }
                    });

					return receiptId;
				}

			};

			// The task runs on a new plain thread on each click.
			new Thread(task).start();

		} else {

			emailAddress.getStyleClass().remove("success");
			emailAddress.getStyleClass().add("fail");
			messageLabel.setText("Please enter a valid email address");

		}

	}

	/** initialize method load the properties and subscription */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// Load subscription details ...

		final Task<String[]> task = new Task<String[]>() {
			@Override
			protected String[] call() {
				// Only indexes 0 to 2 are filled; if the lookup throws, index 1 stays null, which
				// onSucceeded uses as the failure marker.
				final String[] subscriptionDets = new String[10];
				try {

					String userName = PosAppsProperties.getUserName();
					String password = PosAppsProperties.getPassword();

					// The stored password is decrypted before the lookup; any exception here,
					// including one from a null subscription, lands in the catch below.
					Subscription sub = defaultService.getSubscription(userName,
							Utilities.decrypt(password));

					subscriptionDets[0] = sub.getName();
					// Counts are cast to int before becoming strings, so onSucceeded can parse
					// them with Integer.parseInt.
					subscriptionDets[1] = (int) sub.getMaxEmails() + "";
					subscriptionDets[2] = (int) sub.getEmailsSent() + "";

				} catch (Exception ex) {
					logger.error(ex);
					// Runs on the JavaFX thread; the task still returns normally, so onSucceeded
					// also fires and hides the overlay.
					javafx.application.Platform.runLater(new Runnable() {
						@Override
						public void run() {
							subscriptionName.setText("NOT ONLINE !");
							maxEmails.setText("NOT ONLINE !");
							currentEmailCount.setText("NOT ONLINE !");
							messageLabel
									.setText("Services are not available please check internet connection !");
							sendEmail.setDisable(true);
						}
					});

				}
				return subscriptionDets;
			}
		};

		task.setOnSucceeded(new EventHandler() {
			@Override
			public void handle(Event event) {

				emailAddress.setAlignment(Pos.CENTER);
				// The address field is prefilled from AppContext whether or not the lookup worked.
				emailAddress.setText(AppContext.customerEmail);

				// Lookup failed: keep its NOT ONLINE labels
				if (task.getValue()[1] == null) {
					loadingOverlay.setVisible(false);
					return;
				}

				subscriptionName.setText(task.getValue()[0]);

				// The maxEmails label shows the remaining allowance: with 100 allowed and 40 sent
				// it shows 60, while currentEmailCount shows 40.
				int max = Integer.parseInt(task.getValue()[1])
						- Integer
								.parseInt(task.getValue()[2]);

				maxEmails.setText(max + "");

				currentEmailCount.setText(task.getValue()[2]);

				// Fraction used, read back from the label just set: 40 of 100 gives 0.4. An
				// allowance of 0 gives Infinity or NaN through double division rather than an
				// exception.
				progressIndicator.setProgress(Double
						.parseDouble(currentEmailCount.getText())
						/ Double.parseDouble(task.getValue()[1]));

				loadingOverlay.setVisible(false);
			}

		});

		new Thread(task).start();

	}

	/** Configure the main screen pane */
	@Override
	public void setScreenParent(ScreenManager screenPage) {
		controller = screenPage;
	}

	/**
	 * Uses UK symbols so the decimal separator is a point whatever the default locale; the pattern
	 * keeps at most two decimals and no grouping, e.g. 1234.567 gives "1234.57" and 2.0 gives "2".
	 */
	public String getNumberValue(double receiptValue) {
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
				.getInstance(Locale.UK);
		decimalFormat.applyPattern("#.##");
		return String.valueOf(decimalFormat.format(receiptValue));
	}

}
