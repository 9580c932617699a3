package com.braberix.util.io;

/**
 * A byte array stream whose write position can be read and moved back.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }

    public int getPosition() {
        return count;
    }

    public void setPosition(int position) {
        count = position;
    }

    public boolean endsWith(byte[] tail) {
        if (tail.length > count) {
            return false;
        }
        for (int i = 0; i < tail.length; i++) {
            if (buf[count - tail.length + i] != tail[i]) {
                return false;
            }
        }
        return true;
    }
}
