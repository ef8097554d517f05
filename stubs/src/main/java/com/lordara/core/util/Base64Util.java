/*
 * Stand-in for the maker's com.lordara.core.util.Base64Util (not available): hands on to java.util.Base64.
 * The flag of encode(byte[], boolean) asks for MIME line breaks; decode takes text with or without them.
 */
package com.lordara.core.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {

	public static byte[] encode(byte[] data) throws IOException {
		return encode(data, false);
	}

	public static byte[] encode(byte[] data, boolean lineBreak) throws IOException {
		return (lineBreak ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
