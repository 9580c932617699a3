/*
 * Stream helpers: read turns end of stream into EOFException instead of returning -1, and copy
 * moves chunks until the input reports -1, leaving both streams open.
 */
package com.braberix.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOTools {
    public static int read(InputStream in) throws IOException {
        int v = in.read();
        if (v == -1) {
            throw new EOFException();
        }
        return v;
    }

    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer, 0, bufferSize)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private IOTools() {}
}
