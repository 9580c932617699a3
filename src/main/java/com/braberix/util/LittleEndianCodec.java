/*
 * Reads and writes booleans, chars, shorts, ints and longs in a byte array at a given offset, with
 * the least significant byte first. Each write returns the array it was given. The codec is
 * stateless, so the one shared instance serves every caller.
 */
package com.braberix.util;

public class LittleEndianCodec implements ByteCodec {
    public final static ByteCodec instance = new LittleEndianCodec();
    
    public boolean readBoolean(byte[] buffer, int index) {
        return buffer[index] != 0;
    }

    public char readChar(byte[] buffer, int index) {
        // Masking with 0xFF stops a negative byte from sign-extending into the high bits. For
        // example, bytes 0x34 and 0x12 give 0x1234.
        return (char)((buffer[index] & 0xFF) | ((buffer[index+1] & 0xFF) << 8));
    }

    public short readShort(byte[] buffer, int index) {
        return (short)((buffer[index] & 0xFF) | ((buffer[index+1] & 0xFF) << 8));
    }

    public int readInt(byte[] buffer, int index) {
        // Needs index through index+3 to lie inside the buffer.
        return  (buffer[index  ] & 0xFF)        |
                (buffer[index+1] & 0xFF) <<8    |
                (buffer[index+2] & 0xFF) <<16   |
                (buffer[index+3] & 0xFF) <<24;
    }

    public long readLong(byte[] buffer, int index) {
        // Each byte is widened to long before the shift, since an int shift count is taken modulo
        // 32 and shifts of 32 or more would be wrong.
        return  (((long)buffer[index  ] & 0xFF)      ) |
                (((long)buffer[index+1] & 0xFF) << 8 ) |
                (((long)buffer[index+2] & 0xFF) <<16 ) |
                (((long)buffer[index+3] & 0xFF) <<24 ) |
                (((long)buffer[index+4] & 0xFF) <<32 ) |
                (((long)buffer[index+5] & 0xFF) <<40 ) |
                (((long)buffer[index+6] & 0xFF) <<48 ) |
                (((long)buffer[index+7] & 0xFF) <<56 );
    }

    public byte[] writeBoolean(boolean v, byte[] buffer, int index) {
        buffer[index  ] = (byte)(v ? 1 : 0);
        return buffer;
    }

    public byte[] writeChar(char v, byte[] buffer, int index) {
        // The low byte goes first. For example, 0x1234 writes 0x34 and then 0x12.
        buffer[index  ] = (byte) v;
        buffer[index+1] = (byte)(v >>> 8);
        return buffer;
    }

    public byte[] writeShort(short v, byte[] buffer, int index) {
        buffer[index  ] = (byte) v;
        buffer[index+1] = (byte)(v >>> 8);
        return buffer;
    }

    public byte[] writeInt(int v, byte[] buffer, int index) {
        buffer[index  ] = (byte) v;
        buffer[index+1] = (byte)(v >>> 8);
        buffer[index+2] = (byte)(v >>> 16);
        buffer[index+3] = (byte)(v >>> 24);
        return buffer;
    }

    public byte[] writeLong(long v, byte[] buffer, int index) {
        // The cast to byte keeps the low eight bits of each shifted value, so bytes come out
        // lowest first.
        buffer[index  ] = (byte) v;
        buffer[index+1] = (byte)(v >>> 8);
        buffer[index+2] = (byte)(v >>> 16);
        buffer[index+3] = (byte)(v >>> 24);
        buffer[index+4] = (byte)(v >>> 32);
        buffer[index+5] = (byte)(v >>> 40);
        buffer[index+6] = (byte)(v >>> 48);
        buffer[index+7] = (byte)(v >>> 56);
        return buffer;
    }

}
