/*
 * Holds one sold line and derives its money figures from quantity (multiply), net unit price and
 * tax rate. Getters compute the figures on each call. Print methods format those same figures
 * through the shared Formats.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

/** A line of a ticket: a product, its quantity, its net unit price and its tax rate (0.2 for 20%). */
public class TicketLineInfo {

    private final String productID;
    private final String name;
    private final double multiply;
    private final double price;
    private final double taxRate;

    public TicketLineInfo(String productID, String name, double multiply, double price, double taxRate) {
        this.productID = productID;
        this.name = name;
        this.multiply = multiply;
        this.price = price;
        this.taxRate = taxRate;
    }

    public String getProductID() {
        return productID;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceTax() {
        // Price 10.0 and rate 0.2 give 12.0.
        return price * (1.0 + taxRate);
    }

    /** The tax of the whole line. */
    public double getTax() {
        // With quantity 3, price 10.0 and rate 0.2, the tax is 10 × 3 × 0.2 = 6.0.
        return price * multiply * taxRate;
    }

    /** The whole line, tax included. */
    public double getValue() {
        // 3 × 12.0 = 36.0, which equals net 30.0 plus tax 6.0 up to floating-point error. Nothing
        // is rounded before formatting.
        return getPriceTax() * multiply;
    }

    public String printName() {
        return name;
    }

    public String printMultiply() {
        // The quantity uses the number format rather than the currency format.
        return Formats.DOUBLE.formatValue(multiply);
    }

    public String printPrice() {
        return Formats.CURRENCY.formatValue(getPrice());
    }

    public String printPriceTax() {
        return Formats.CURRENCY.formatValue(getPriceTax());
    }

    public String printTax() {
        return Formats.CURRENCY.formatValue(getTax());
    }

    public String printValue() {
        return Formats.CURRENCY.formatValue(getValue());
    }
}
