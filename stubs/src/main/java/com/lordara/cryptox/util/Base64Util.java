/*
 * Stand-in for the maker's com.lordara.cryptox.util.Base64Util (not available): the same as the
 * stand-in of com.lordara.core.util.Base64Util.
 */
package com.lordara.cryptox.util;

import java.io.IOException;

public class Base64Util {

	public static byte[] encode(byte[] data, boolean lineBreak) throws IOException {
		return com.lordara.core.util.Base64Util.encode(data, lineBreak);
	}

	public static byte[] decode(byte[] data) throws IOException {
		return com.lordara.core.util.Base64Util.decode(data);
	}
}
