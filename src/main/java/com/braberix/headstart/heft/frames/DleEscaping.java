/*
 * Doubles each 0x10 (DLE) byte in an array and undoes that doubling; the frame exchanges escape
 * outgoing data with writeEscapedDle and unescape received data.
 */
package com.braberix.headstart.heft.frames;

import java.io.ByteArrayOutputStream;

/**
 * Escapes DLE bytes by doubling them and removes such escaping again.
 */

public class DleEscaping {
    private static final int DLE = 0x10;

    /**
     * Returns src itself when it holds no DLE, otherwise a new array one byte longer per DLE:
     * {0x01,0x10} becomes {0x01,0x10,0x10}.
     */
    public static byte[] escape(byte[] src) {
        final int dleCount = countDle(src);
        if (dleCount == 0) {
            return src;
        }

        final byte[] dst = new byte[src.length + dleCount];
        for (int i = 0, j = 0; i < src.length; i++, j++) {
            dst[j] = src[i];
            if (dst[j] == DLE) {
                // write DLE
                dst[++j] = DLE;
            }
        }
        return dst;
    }

    /**
     * Returns src itself when no DLE is present; otherwise each DLE is kept and the byte after it
     * skipped, so {0x01,0x10,0x10,0x02} (two DLEs) yields the three bytes {0x01,0x10,0x02}.
     */
    public static byte[] unescape(byte[] src) {
        final int dleCount = countDle(src);
        if (dleCount == 0) {
            return src;
        }

        final byte[] dst = new byte[src.length - dleCount / 2];
        for (int i = 0, j = 0; i < src.length; i++, j++) {
            dst[j] = src[i];
            if (src[i] == DLE) {
                // escaping DLE
                i++;
            }
        }
        return dst;
    }

    public static void writeEscapedDle(ByteArrayOutputStream out) {
        out.write(DLE);
        out.write(DLE);
    }

    public static boolean isDle(int v) {
        return DLE == v;
    }

    private static int countDle(byte[] data) {
        int c = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == DLE) {
                c++;
            }
        }
        return c;
    }

    private DleEscaping() {
    }

}
