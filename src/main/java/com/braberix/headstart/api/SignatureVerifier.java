package com.braberix.headstart.api;

/**
 * Asked to check the cardholder's signature on the receipt the terminal printed;
 * throws SignatureVerificationException to reject it.
 */
public interface SignatureVerifier {
    void verifySignature(HeadstartDeviceConnection connection, String signature) throws SignatureVerificationException;

    void verifySignature(HeadstartDeviceConnection connection, String signature, int flags) throws SignatureVerificationException;
}
