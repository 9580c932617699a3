/*
 * Thrown by a SignatureVerifier to reject the signature.
 */
package com.braberix.headstart.api;

public class SignatureVerificationException extends Exception {
    public SignatureVerificationException(String message) {
        super(message);
    }
}
