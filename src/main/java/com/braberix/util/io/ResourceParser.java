/*
 * Reads UTF-8 key=value lines from the stream into the builder's table, closes the stream through
 * the reader, and returns that table.
 */
package com.braberix.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses key=value lines; a line starting with '#' is a comment.
 */
public class ResourceParser {
    private final InputStream source;
    private final HashtableBuilder builder;

    public ResourceParser(InputStream source, HashtableBuilder builder) {
        this.source = source;
        this.builder = builder;
    }

    public Object parse() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(source, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int idx = line.indexOf('=');
                // Lines are trimmed first, so an indented '#' still marks a comment; a line
                // without '=', a blank one included, is skipped.
                if (line.startsWith("#") || idx == -1) {
                    continue;
                }
                // Only the first '=' splits, so "a = b=c" stores key "a" with value "b=c"; a
                // repeated key keeps its last value.
                builder.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
            }
        } finally {
            reader.close();
        }
        return builder.getTable();
    }
}
