package com.braberix.headstart.heft.frames;

/**
 * 16-bit CRC (CCITT polynomial 0x1021, initial value 0xFFFF) over a frame's
 * payload and trailer.
 */
public class Crc {
	public int checksum(byte[] data, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
