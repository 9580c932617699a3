/*
 * Converts between hex text and bytes: hexToBytes reads two digits per byte in either case, and
 * formatData prints uppercase pairs separated by single spaces.
 */
package com.braberix.util;

public class HexFormat {
    private static final String DIGITS = "0123456789ABCDEF";

    public static byte[] hexToBytes(String hex) {
        // An odd length is refused before any parsing.
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed base 16 and cast, so "FF" becomes byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String formatData(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) sb.append(' ');
            // Masking with 0xF drops the sign extension, so byte -1 prints as FF and {0x0A, 0x1B}
            // as "0A 1B".
            sb.append(DIGITS.charAt((data[i] >> 4) & 0xF)).append(DIGITS.charAt(data[i] & 0xF));
        }
        return sb.toString();
    }

    private HexFormat() {}
}
