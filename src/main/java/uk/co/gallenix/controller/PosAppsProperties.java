/*
 * Keeps the app's settings in a properties file under the user's home. Getters such as getUserName
 * reload the file into one shared Properties object on every call and read from it, while setters
 * only change static fields; nothing reaches the file until setProperties copies those fields into
 * the object and stores it. A value that has been set but not yet stored is therefore invisible to
 * the matching getter, except for the two Braberix values, whose getters return the static fields.
 */
package uk.co.gallenix.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/** Class for managing the posapps properties */
public class PosAppsProperties {

	// LOGGER
	final static Logger logger = Logger.getLogger(PosAppsProperties.class);

	// Properties
	private static String userName;
	private static String password;
	/**
	 * Shared by every call; load merges into it, so keys removed from the file stay until they are
	 * overwritten.
	 */
	private static Properties properties = new Properties();
	/**
	 * Public and mutable, also changed by setFileName; every later read and write uses the new
	 * path.
	 */
	public static String FILE_NAME = System.getProperty("user.home")
			+ "/.posapps/PosApps.properties";

	private static Boolean present;

	private static String receiptTemplate = "Printer.Ticket";
	private static Boolean receiptsEnabled;

	// The actual properties properties file
	private static File propertiesFile;

	private static String logging = "INFO";

	// Braberix
	private static String braberixSharedSecret = "null";
	/**
	 * The literal string "null" is the unset default, which PaymentController tests for.
	 */
	private static String braberixPed = "null";

	/**
	 * Get the properties for POS-Apps
	 * 
	 * @return
	 */
	public static Properties getProperties() {

		propertiesFile = new File(FILE_NAME);

		if (propertiesFile.exists()) {
			try (FileInputStream in = new FileInputStream(FILE_NAME)) {
				// An unreadable or missing file leaves the previous contents in place and is only
				// logged.
				properties.load(in);
			} catch (IOException e) {
				logger.debug("No Properties file");
			}

		} else {
			logger.debug("No Properties file");
		}

		return properties;
	}

	/**
	 * sets the property file
	 */
	public static void setProperties() {

		try {

			// userName and password must be set first, since Properties rejects null values with a
			// NullPointerException.
			properties.setProperty("userName", userName);
			properties.setProperty("password", password);

			properties.setProperty("receipt-template", receiptTemplate);

			// An unset receiptsEnabled is stored as the text "null", which isReceiptsEnabled reads
			// back as false.
			properties.setProperty("digital-receipts", String.valueOf(receiptsEnabled));

			properties.setProperty("logging", logging);

			// Braberix
			properties.setProperty("BraberixSharedSecret",
					braberixSharedSecret);
			properties.setProperty("BraberixPed", braberixPed);

			// Check for existence of the posapps folder ...
			File fil = new File(System.getProperty("user.home") + "/.posapps");

			// The folder checked and created is always .posapps under user.home, even if
			// setFileName pointed elsewhere; mkdir creates only that last level.
			if (fil.exists()) {
				try (FileOutputStream out = new FileOutputStream(FILE_NAME)) {
					properties.store(out, null);
				}
			} else {
				fil.mkdir();
				try (FileOutputStream out = new FileOutputStream(FILE_NAME)) {
					properties.store(out, null);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param u
	 */
	public static void setUserName(String u) {
		PosAppsProperties.userName = u;
	}

	/**
	 * @param p
	 */
	public static void setPassword(String p) {
		PosAppsProperties.password = p;
	}

	/**
	 * @return Returns the email.
	 */
	public static String getUserName() {
		return getProperties().getProperty("userName");
	}

	/**
	 * @return Returns the password.
	 */
	public static String getPassword() {
		return getProperties().getProperty("password");
	}

	/**
	 * @return Returns the fileName.
	 */
	public static String getFileName() {
		return FILE_NAME;
	}

	/**
	 * @param fileName
	 *            The fileName to set.
	 */
	public static void setFileName(String fileName) {
		FILE_NAME = fileName;
	}

	/**
	 * Is the property file there ???
	 * 
	 * @return
	 */
	public static Boolean isPresent() {

		// Refreshes the cached present flag from disk on each call; getPresent alone returns null
		// until this has run.
		File f = new File(FILE_NAME);
		setPresent(f.exists());
		return getPresent();

	}

	/**
	 * @return Returns the present.
	 */
	public static Boolean getPresent() {
		return present;
	}

	/**
	 * @param present
	 *            The present to set.
	 */
	public static void setPresent(Boolean present) {
		PosAppsProperties.present = present;
	}

	public static String getReceiptTemplate() {
		return getProperties().getProperty("receipt-template");
	}

	public static void setReceiptTemplate(String receiptTemplate) {
		PosAppsProperties.receiptTemplate = receiptTemplate;
	}

	public static Boolean isReceiptsEnabled() {
		// Boolean.valueOf is true only for "true", ignoring case; a missing key gives false.
		return Boolean.valueOf(getProperties().getProperty("digital-receipts"));
	}

	public static void setReceiptsEnabled(Boolean receiptsEnabled) {
		PosAppsProperties.receiptsEnabled = receiptsEnabled;
	}

	/**
	 * @return the propertiesFile
	 */
	public static File getPropertiesFile() {
		// propertiesFile is assigned only by getProperties or setPropertiesFile, so one of them
		// must run first.
		if (propertiesFile.exists()) {
			return propertiesFile;
		}
		return null;
	}

	/**
	 * @param propertiesFile
	 *            the propertiesFile to set
	 */
	public static void setPropertiesFile(File propertiesFile) {
		PosAppsProperties.propertiesFile = propertiesFile;
	}

	public static String getLogging() {
		return getProperties().getProperty("logging");
	}

	public static void setLogging(String logging) {
		PosAppsProperties.logging = logging;
	}

	public static String getBraberixSharedSecret() {
		return braberixSharedSecret;
	}

	public static void setBraberixSharedSecret(String braberixSharedSecret) {
		PosAppsProperties.braberixSharedSecret = braberixSharedSecret;
	}

	public static String getBraberixPed() {
		return braberixPed;
	}

	public static void setBraberixPed(String braberixPed) {
		PosAppsProperties.braberixPed = braberixPed;
	}

}
