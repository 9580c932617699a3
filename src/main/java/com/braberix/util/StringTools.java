/*
 * String helpers: split treats each character of separators as a delimiter and a run of them as
 * one, so "a,,b" gives {a, b}; isValidString rejects null and "".
 */
package com.braberix.util;

import java.util.StringTokenizer;

public class StringTools {
    public static String[] split(String string, String separators, boolean trim) {
        StringTokenizer tokens = new StringTokenizer(string, separators);
        String[] parts = new String[tokens.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = trim ? tokens.nextToken().trim() : tokens.nextToken();
        }
        return parts;
    }

    public static boolean isValidString(String string) {
        return string != null && string.length() > 0;
    }

    private StringTools() {}
}
