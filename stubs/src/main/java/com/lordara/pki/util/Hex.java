/* Stand-in for the maker's com.lordara.pki.util.Hex (not available): as com.lordara.core.wrapper.util.Hex. */
package com.lordara.pki.util;

public class Hex {

	public static byte[] parseHexaString(String hex) {
		return com.lordara.core.wrapper.util.Hex.parseHexaString(hex);
	}

	public static String dumpHex(byte[] data) {
		return com.lordara.core.wrapper.util.Hex.dumpHex(data);
	}
}
