package com.braberix.headstart.spi;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the terminal's shared-secret challenge with the connection's shared
 * secret: the HMAC-SHA256 of the challenge and a check value (the first three
 * bytes of the secret's SHA-256) that tells which secret was used.
 */
public class SharedSecretProcessor {
    private final byte[] sharedSecret;

    public SharedSecretProcessor(byte[] sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public SecretHolder processSharedSecret(byte[] challenge) throws GeneralSecurityException {
        if (sharedSecret == null || sharedSecret.length == 0) {
            throw new GeneralSecurityException("No shared secret for this connection");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sharedSecret, "HmacSHA256"));
        byte[] checkValue = new byte[3];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(sharedSecret), 0, checkValue, 0, 3);
        return new SecretHolder(mac.doFinal(challenge), checkValue);
    }

    public static class SecretHolder {
        public final byte[] secret;
        public final byte[] checkValue;

        public SecretHolder(byte[] secret, byte[] checkValue) {
            this.secret = secret;
            this.checkValue = checkValue;
        }
    }
}
