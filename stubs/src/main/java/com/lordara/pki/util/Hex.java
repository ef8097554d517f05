/* Stand-in for the maker's com.lordara.pki.util.Hex (not available): hands on to BouncyCastle's Hex. */
package com.lordara.pki.util;

public class Hex {

	public static byte[] parseHexaString(String hex) {
		return org.bouncycastle.util.encoders.Hex.decode(hex);
	}

	public static String dumpHex(byte[] data) {
		return data == null ? "null" : org.bouncycastle.util.encoders.Hex.toHexString(data).toUpperCase();
	}
}
