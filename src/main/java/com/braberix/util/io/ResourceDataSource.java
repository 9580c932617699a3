package com.braberix.util.io;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a class path resource; the name is taken from the class path root.
 */
public class ResourceDataSource extends FilterInputStream {
    public ResourceDataSource(String resourceName) throws IOException {
        super(open(resourceName));
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = ResourceDataSource.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) {
            throw new FileNotFoundException("Resource not found: " + name);
        }
        return in;
    }
}
