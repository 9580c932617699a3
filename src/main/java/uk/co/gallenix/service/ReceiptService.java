/*
 * Wraps the posApps HTTP calls on top of FileUploadClient. Each public method builds a URL-encoded
 * or multipart payload, sends it through post and reads the String reply. resource makes a fresh
 * Jersey client with multipart support for every request and stores it in the inherited client and
 * webResource fields, which post destroys after the call, so calls on one instance must not run at
 * the same time. checkCustomer, sendReceipt and saveProducts log a failure and answer null or
 * false, while getSubscription lets it propagate.
 */
package uk.co.gallenix.service;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;
import com.sun.jersey.multipart.impl.MultiPartWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.controller.FileUploadClient;
import uk.co.gallenix.domain.Customer;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.domain.Subscription;

/**
 * 
 * The posApps services: subscription, customers, receipts and their products
 * 
 */
public class ReceiptService extends FileUploadClient {

	static final Logger logger = Logger.getLogger(ReceiptService.class);

	private WebResource resource(String path) {
		DefaultClientConfig config = new DefaultClientConfig();
		config.getClasses().add(MultiPartWriter.class);
		// Assigns the inherited fields rather than locals, so post can destroy this same client
		// afterwards.
		client = Client.create(config);
		webResource = client.resource(BASE_URI).path(path);
		return webResource;
	}

	private String post(String path, MediaType type, Object entity) {
		try {
			// With String.class, Jersey throws a RuntimeException for a reply status of 300 or
			// more or for a transport failure, which is what the callers below catch.
			return resource(path).type(type).post(String.class, entity);
		} finally {
			// Runs even when the post throws, so every request's client is released and the next
			// call builds a new one.
			client.destroy();
		}
	}

	/**
	 * Leaves a null value out of the form entirely rather than sending an empty field.
	 */
	private static void add(Form form, String name, String value) {
		if (value != null) {
			form.add(name, value);
		}
	}

	/** The subscription of the posApps account; fails when the service refuses the user */
	public Subscription getSubscription(String user, String password) throws IOException {
		Form form = new Form();
		add(form, "user", user);
		add(form, "password", password);
		Properties reply = new Properties();
		// The reply body is parsed as Java properties text, such as lines name=Basic and
		// maxEmails=100.
		reply.load(new StringReader(post("subscription", MediaType.APPLICATION_FORM_URLENCODED_TYPE, form)));

		Subscription sub = new Subscription();
		sub.setName(reply.getProperty("name"));
		// Integer.parseInt throws NumberFormatException when the key is missing or not a whole
		// number; maxEmails=100 gives 100.
		sub.setMaxEmails(Integer.parseInt(reply.getProperty("maxEmails")));
		sub.setEmailsSent(Integer.parseInt(reply.getProperty("emailsSent")));
		return sub;
	}

	/** Hand the customer to the service: its email once the service holds it, else null */
	public String checkCustomer(Customer customer) {
		Form form = new Form();
		add(form, "firstName", customer.getFirstName());
		add(form, "lastName", customer.getLastName());
		add(form, "emailAddress", customer.getEmailAddress());
		try {
			return post("customer", MediaType.APPLICATION_FORM_URLENCODED_TYPE, form);
		} catch (RuntimeException e) {
			// Any failed post makes the result null, the same as no customer returned.
			logger.error(e);
			return null;
		}
	}

	/** Upload the receipt for the email address on the account; the password comes in its stored form */
	public String sendReceipt(File receipt, String email, String systemUserEmail, String password) {
		try {
			FormDataMultiPart payload = new FormDataMultiPart();
			payload.bodyPart(new FileDataBodyPart("file", receipt, MediaType.APPLICATION_OCTET_STREAM_TYPE));
			payload.field("email", email);
			payload.field("user", systemUserEmail);
			// The stored value is Base64-decoded first; a value that is not valid Base64 throws
			// IllegalArgumentException, caught below, and the method returns null.
			payload.field("password", Utilities.decrypt(password));
			return post("receipt", MediaType.MULTIPART_FORM_DATA_TYPE, payload);
		} catch (RuntimeException e) {
			logger.error(e);
			return null;
		}
	}

	/** Save the products of a receipt, each under its receipt id; false when one was not saved */
	public boolean saveProducts(List<ReceiptProduct> products) {
		// Stays true for an empty list, since no post is made.
		boolean saved = true;
		for (ReceiptProduct p : products) {
			Form form = new Form();
			add(form, "receiptEmailId", p.getReceiptEmailId());
			add(form, "productId", p.getProductId());
			add(form, "productName", p.getProductName());
			add(form, "quantity", p.getQuantity());
			add(form, "receiptTax", p.getReceiptTax());
			add(form, "receiptTotal", p.getReceiptTotal());
			add(form, "netUnitPrice", p.getNetUnitPrice());
			add(form, "grossUnitPrice", p.getGrossUnitPrice());
			add(form, "currencySymbol", p.getCurrencySymbol());
			try {
				// Each product is posted on its own; a failure does not stop the loop, so with
				// three products and the second refused, all three are tried and the result is
				// false.
				post("products", MediaType.APPLICATION_FORM_URLENCODED_TYPE, form);
			} catch (RuntimeException e) {
				logger.error(e);
				saved = false;
			}
		}
		return saved;
	}

}
