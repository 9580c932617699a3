/*
 * Formats numbers with a fresh default-locale currency or number format on each call; null gives
 * an empty string, and a non-number makes NumberFormat.format throw IllegalArgumentException.
 */
package com.telvozo.format;

import java.text.NumberFormat;

/** Number formats of the default locale. */
public class Formats {

    public static final Formats CURRENCY = new Formats(true);
    public static final Formats DOUBLE = new Formats(false);

    private final boolean currency;

    private Formats(boolean currency) {
        this.currency = currency;
    }

    public String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        return (currency ? NumberFormat.getCurrencyInstance() : NumberFormat.getNumberInstance()).format(value);
    }
}
