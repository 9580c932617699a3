package uk.co.gallenix.controller;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/** A click on the payment label goes to the shared secret screen */
public class PaymentControllerClosure implements EventHandler<MouseEvent> {

	private final PaymentController paymentController;

	PaymentControllerClosure(PaymentController paymentController) {
		this.paymentController = paymentController;
	}

	@Override
	public void handle(MouseEvent event) {
		paymentController.goSharedSecret(event);
	}

}
