package com.galvevio.mobile.util;

/**
 * Small helpers for the raw byte buffers read from the Bluetooth devices: trimming a buffer,
 * converting between bytes and hex text, and reading a byte as unsigned.
 */
public class ByteHexHelper {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private ByteHexHelper() {
	}

	/**
	 * Returns a copy of the first n bytes of src. n is clamped to 0..src.length, so a count larger
	 * than the buffer gives the whole buffer and a negative count an empty array. A null src gives
	 * null.
	 */
	public static byte[] cutOutByte(byte[] src, int n) {
		if (src == null) {
			return null;
		}
		int len = Math.max(0, Math.min(n, src.length));
		byte[] out = new byte[len];
		System.arraycopy(src, 0, out, 0, len);
		return out;
	}

	/**
	 * Lowercase hex, two characters per byte and no separators: {0x0A, (byte) 0xF8} gives "0af8".
	 * A null array gives null and an empty one "".
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		char[] out = new char[src.length * 2];
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xff;
			out[i * 2] = HEX_DIGITS[v >>> 4];
			out[i * 2 + 1] = HEX_DIGITS[v & 0x0f];
		}
		return new String(out);
	}

	/**
	 * The reverse of bytesToHexString; upper and lower case digits are both accepted, so "0AF8"
	 * gives {0x0A, (byte) 0xF8}. A null string gives null.
	 *
	 * @throws IllegalArgumentException if the length is odd or a character is not a hex digit
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex string length: " + hex.length());
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at index " + (i * 2) + ": " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * The byte read as unsigned, 0..255: (byte) 0xF8 gives 248.
	 */
	public static int byteToInt(byte b) {
		return b & 0xff;
	}
}
