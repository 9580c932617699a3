package com.braberix.util.io;

/**
 * Turns a value read from a resource into the object a table holds for its key.
 */
public interface ValueConsumer {
    Object consume(String key, String value);
}
