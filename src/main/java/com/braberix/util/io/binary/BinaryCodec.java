/*
 * Reads and writes a short as two bytes through BigEndianCodec.instance; readShort takes the bytes
 * with IOTools.read, so a stream that ends early throws EOFException.
 */
package com.braberix.util.io.binary;

import com.braberix.util.BigEndianCodec;
import com.braberix.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryCodec {
    public static short readShort(InputStream in) throws IOException {
        byte[] buffer = { (byte) IOTools.read(in), (byte) IOTools.read(in) };
        return BigEndianCodec.instance.readShort(buffer, 0);
    }

    public static void writeShort(short value, OutputStream out) throws IOException {
        out.write(BigEndianCodec.instance.writeShort(value, new byte[2], 0));
    }

    private BinaryCodec() {}
}
