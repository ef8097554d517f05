package com.lordara.safedb.core.utils;

public class ByteUtil {

	/**
	 * Reads 4 bytes at off as a big-endian int.
	 */
	public static int getint(byte[] b, int off) {
		return com.lordara.safedb.crypto.util.ByteUtil.getint(b, off);
	}
}
