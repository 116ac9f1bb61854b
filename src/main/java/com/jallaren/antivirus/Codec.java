package com.jallaren.antivirus;

/**
 * The wire encoding of server requests and replies: each byte XORed with a key that moves with
 * its position, so decoding is the same transform.
 */
public class Codec {
	public static byte[] encode(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ (0x5A + i * 7));
		}
		return out;
	}

	public static byte[] decode(byte[] data) {
		return encode(data);
	}
}
