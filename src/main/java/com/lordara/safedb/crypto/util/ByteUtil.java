package com.lordara.safedb.crypto.util;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Static helpers for byte arrays.
 */
public class ByteUtil {

	/**
	 * Reads 4 bytes at off as a big-endian int.
	 */
	public static int getint(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	/**
	 * Reads 4 bytes at off as a little-endian int.
	 */
	public static int getLittleEndianInt(byte[] b, int off) {
		return ((b[off + 3] & 0xff) << 24) | ((b[off + 2] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8) | (b[off] & 0xff);
	}

	public static byte[] concatByteArray(byte[]... arrays) {
		int length = 0;
		for (byte[] array : arrays) {
			length += array.length;
		}
		byte[] result = new byte[length];
		int off = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, result, off, array.length);
			off += array.length;
		}
		return result;
	}

	/**
	 * Overwrites the array with zeros; null is ignored.
	 */
	public static void zeroFill(byte[] b) {
		if (b != null) {
			Arrays.fill(b, (byte) 0);
		}
	}

	public static byte[] arrayCopy(byte[] src, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(src, offset, result, 0, length);
		return result;
	}

	/**
	 * Compares the contents in constant time; null equals only null.
	 */
	public static boolean arrayCompare(byte[] a, byte[] b) {
		if (a == null || b == null) {
			return a == b;
		}
		return MessageDigest.isEqual(a, b);
	}

}
