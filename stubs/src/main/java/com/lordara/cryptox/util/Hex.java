/* Stand-in for the maker's com.lordara.cryptox.util.Hex (not available): hands on to BouncyCastle's Hex. */
package com.lordara.cryptox.util;

public class Hex {

	public static String dumpHex(byte[] data) {
		return data == null ? "null" : org.bouncycastle.util.encoders.Hex.toHexString(data).toUpperCase();
	}
}
