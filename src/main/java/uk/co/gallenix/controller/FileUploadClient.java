/*
 * Posts a receipt file and an email address as one multipart form to the receipt path under
 * BASE_URI. Each call builds and destroys its own Jersey client and reports the outcome as a
 * string in the shared response field, which it also returns.
 */
package uk.co.gallenix.controller;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;
import com.sun.jersey.multipart.impl.MultiPartWriter;

import java.io.File;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

/**
 * 
 * Upload file to the POS services
 * 
 */
public class FileUploadClient {

	static final Logger logger = Logger.getLogger(FileUploadClient.class);

	protected static final String BASE_URI = "http://localhost:8080/openpos/services/pos";

	protected Client client;
	protected WebResource webResource;

	protected String response = null;

	/**
	 * Upload the file and the email address via POST
	 * 
	 * @param receipt
	 * @param email
	 */
	public String uploadFile(File receipt, String email) {

		ClientResponse resp = null;
		try {

			DefaultClientConfig config = new DefaultClientConfig();
			// MultiPartWriter must be registered, or the client cannot write a FormDataMultiPart
			// body.
			config.getClasses().add(MultiPartWriter.class);

			client = Client.create(config);
			webResource = client.resource(BASE_URI).path("receipt");

			FormDataMultiPart payload = new FormDataMultiPart();
			// Either part may be null and is then left out of the form.
			if (receipt != null) {
				payload.bodyPart(new FileDataBodyPart("file", receipt,
						MediaType.MULTIPART_FORM_DATA_TYPE));
			}
			if (email != null) {
				payload.field("email", email);
			}
			resp = webResource
					.type(MediaType.MULTIPART_FORM_DATA_TYPE).post(
							ClientResponse.class, payload);
			// Holds the status text, e.g. "Response: OK" for a 200.
			response = "Response: " + resp.getClientResponseStatus();

		} catch (ClientHandlerException e) {
			logger.debug("************************************");
			logger.debug("ClientHandlerException !!!");
			logger.debug("************************************");
			logger.error(e);
			// Connection-level failures return null instead of throwing.
			response = null;
		} finally {
			if (resp != null) {
				resp.close();
			}
			client.destroy();
		}

		return response;
	}

}
