/*
 * Holds one ticket: a random UUID id and a creation Date, both fixed when the object is built, an
 * order number, a customer, and a line list that callers fill through getLines. getTotal sums the
 * line values each time it is called, and printTotal formats that sum with Formats.CURRENCY, so
 * neither is cached.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** A ticket (an order): its date, lines and customer. */
public class TicketInfo {

    /**
     * Each instance gets its own random id at construction, so two tickets never share one unless
     * copied.
     */
    private final String id = UUID.randomUUID().toString();
    private final Date date = new Date();
    private int numero_order;
    private final List<TicketLineInfo> lines = new ArrayList<>();
    private CustomerInfoExt customer;

    public String getId() {
        return id;
    }

    /** When the ticket was made. */
    public Date getDate() {
        return date;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    /** The ticket's own list: add lines to it. */
    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public CustomerInfoExt getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerInfoExt customer) {
        this.customer = customer;
    }

    /**
     * An empty list gives 0.0; lines valued 2.5 and 4.0 give 6.5.
     */
    public double getTotal() {
        double total = 0.0;
        for (TicketLineInfo line : lines) {
            total += line.getValue();
        }
        return total;
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }
}
