/* Stand-in for the maker's com.lordara.core.wrapper.util.Hex (not available): hands on to BouncyCastle's Hex. */
package com.lordara.core.wrapper.util;

public class Hex {

	public static byte[] parseHexaString(String hex) {
		return org.bouncycastle.util.encoders.Hex.decode(hex);
	}

	public static String dumpHex(byte[] data) {
		return data == null ? "null" : org.bouncycastle.util.encoders.Hex.toHexString(data).toUpperCase();
	}
}
