/*
 * A BufferedInputStream over a source, with a caller-chosen buffer size.
 */
package com.braberix.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BufferedDataSource extends BufferedInputStream {
    public BufferedDataSource(InputStream source, int bufferSize) {
        super(source, bufferSize);
    }
}
