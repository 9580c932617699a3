/*
 * Holds a Bluetooth id, shared secret and device alias behind getters only, with no setters or
 * constructor.
 */
package uk.co.gallenix.domain;

public class BraberixSubscription {

	private String bluetoothId;

	private String sharedSecret;

	private String deviceAlias;

	public String getBluetoothId() {
		return bluetoothId;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

}
