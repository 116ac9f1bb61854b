package com.jallaren.antivirus.common;

/**
 * The 16-bit checksum (CRC-16/CCITT) of the values embedded at the end of the package file.
 */
public class Checksum {

	public static short compute(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (short) crc;
	}
}
