/* Stand-in for the maker's com.lordara.cryptox.util.Hex (not available): as com.lordara.core.wrapper.util.Hex. */
package com.lordara.cryptox.util;

public class Hex {

	public static String dumpHex(byte[] data) {
		return com.lordara.core.wrapper.util.Hex.dumpHex(data);
	}
}
