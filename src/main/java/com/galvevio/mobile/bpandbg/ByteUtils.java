package com.galvevio.mobile.bpandbg;

/**
 * Byte-array helpers for the BT-BPM / BT-BGM memory dumps.
 */
public class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * Returns a copy of src[from] up to, not including, src[toExclusive].
	 *
	 * @throws IndexOutOfBoundsException unless 0 &lt;= from &lt;= toExclusive &lt;= src.length
	 */
	public static byte[] subbytes(byte[] src, int from, int toExclusive) {
		if (from < 0 || toExclusive < from || toExclusive > src.length) {
			throw new IndexOutOfBoundsException("range [" + from + ", " + toExclusive
					+ ") outside array of length " + src.length);
		}
		byte[] out = new byte[toExclusive - from];
		System.arraycopy(src, from, out, 0, out.length);
		return out;
	}
}
