/*
 * Contract for fixed-width encoding of primitives into a byte array at an offset, with the byte
 * order left to each implementation. Writes return the buffer they were passed.
 */
package com.braberix.util;

public interface ByteCodec {
    boolean readBoolean(byte[] buffer, int index);
    char readChar(byte[] buffer, int index);
    short readShort(byte[] buffer, int index);
    int readInt(byte[] buffer, int index);
    long readLong(byte[] buffer, int index);

    byte[] writeBoolean(boolean value, byte[] buffer, int index);
    byte[] writeChar(char value, byte[] buffer, int index);
    byte[] writeShort(short value, byte[] buffer, int index);
    byte[] writeInt(int value, byte[] buffer, int index);
    byte[] writeLong(long value, byte[] buffer, int index);
}
