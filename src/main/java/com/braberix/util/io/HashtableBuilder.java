/*
 * Fills a Hashtable, a new one when none is given, passing each value through the consumer when
 * one is set.
 */
package com.braberix.util.io;

import java.util.Hashtable;

public class HashtableBuilder {
    private final Hashtable table;
    private final ValueConsumer consumer;

    public HashtableBuilder(Hashtable table, ValueConsumer consumer) {
        this.table = table != null ? table : new Hashtable();
        this.consumer = consumer;
    }

    public void put(String key, String value) {
        // Hashtable rejects null, so a consumer returning null makes put throw.
        table.put(key, consumer != null ? consumer.consume(key, value) : value);
    }

    public Hashtable getTable() {
        return table;
    }
}
