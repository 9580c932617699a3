/*
 * Contract for turning one value into stream bytes and back.
 */
package com.braberix.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DataCodec {
    Object read(InputStream in) throws IOException;

    void write(Object value, OutputStream out) throws IOException;
}
