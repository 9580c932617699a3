/*
 * Drives the payment screen. On load it clears the shared Braberix state, checks the platform and
 * the stored terminal settings, and only when both a shared secret and a PED are set does it start
 * a poller and the Braberix process. The poller copies Braberix.DEVICE_STATE into both labels once
 * a second until PAYMENT_COMPLETE turns true, then pushes the final state once more.
 */
package uk.co.gallenix.controller;

import app.ui.ScreenController;
import app.ui.ScreenManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;

import uk.co.gallenix.common.DelayedAction;
import uk.co.gallenix.payment.Braberix;

public class PaymentController implements ScreenController, Initializable {

	public ScreenManager controller;

	public Braberix braberix;

	public Button button;
	public Label label;
	public Label hintLabel;

	public void goSharedSecret(MouseEvent event) {

		controller.setScreen("BraberixSharedSecret");

	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// Reset Braberix static fields
		Braberix.setFinancialTransactionResult(null);
		// Cleared on every load, before the poller below reads these static values.
		Braberix.setPaymentComplete(false);
		Braberix.setDeviceState(null);
		// Check for OS
		if (System.getProperty("os.name").equals("Mac OS X")) {
			Font hintFont = new Font(20);
			label.setFont(hintFont);
			label.setText("OSX not support yet ... sorry !");
			DelayedAction action = new DelayedAction();
			action.closePosApps(5);
		} else {

			// A missing userName only adds the click handler; the terminal checks below still run
			// and may replace the label text.
			if (PosAppsProperties.getUserName() == null) {

				Font hintFont = new Font(20);
				label.setFont(hintFont);
				label.setText("Payment Terminal not configured ... please click here !");
				label.addEventHandler(MouseEvent.MOUSE_CLICKED,
						new PaymentControllerClosure(this));
			}

			String sharedSecret = PosAppsProperties.getProperties()
					.getProperty("BraberixSharedSecret");
			String ped = PosAppsProperties.getProperties().getProperty(
					"BraberixPed");

			// The literal "null" counts as unset because PosAppsProperties writes that string when
			// no value was given.
			if (sharedSecret == null || ped == null
					|| sharedSecret.equals("null")
					|| ped.equals("null")) {

				Font hintFont = new Font(20);
				label.setFont(hintFont);
				label.setText("Payment Terminal not configured ... please click here !");

			} else {

				final Task task = new Task() {
					@Override
					protected String call() throws InterruptedException {

						// updateMessage may be called from this worker thread; JavaFX delivers the
						// text to the bound labels on its own thread.
						while (!Braberix.PAYMENT_COMPLETE) {
							updateMessage(Braberix.DEVICE_STATE);
							Thread.sleep(1000L);
						}

						updateMessage(Braberix.DEVICE_STATE);

						return null;
					}
				};

				label.textProperty().bind(task.messageProperty());
				hintLabel.textProperty().bind(task.messageProperty());

				new Thread(task).start();

				// Started after the poller, which is already showing DEVICE_STATE.
				Braberix braberix = new Braberix();
				braberix.start();

			}
		}

	}

	/** Configure the main screen pane */
	@Override
	public void setScreenParent(ScreenManager screenPage) {
		controller = screenPage;
	}

}
