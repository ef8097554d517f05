/*
 * Wraps a Base64 helper for encoding and decoding byte arrays and adds padding-dependent steps
 * around decryption. The overloads that take a padding type ignore it and behave like the
 * single-argument forms, as do Base64Encoding and Base64Decoding. decodePreDecrypt and
 * decodePostDecrypt branch on the padding name. NoPadding input passes through raw in the first
 * and is masked in the second, while other data is Base64-decoded in the first and returned
 * unchanged in the second.
 */
package com.lordara.safedb.crypto.util;

import com.lordara.core.util.Base64Util;

import java.io.IOException;

public class SafeDBEncodingUtil {	
	public static byte[] encode(byte [] sIn) throws IOException {
		return Base64Util.encode(sIn, false);
	}
	public static byte[] encode(String paddingType, byte [] sIn) throws IOException {
		return encode(sIn);
	}
	
	public static byte[] decode(byte [] sIn) throws IOException {
		return Base64Util.decode(sIn);
	}
	public static byte[] decode(String paddingType, byte [] sIn) throws IOException {
		return decode(sIn);
	}
	
	/**
	 * The padding comparison is case-insensitive, and a null padding throws NullPointerException.
	 * For NoPadding the same array is returned without a copy. Any other name, not only
	 * PKCS5Padding, is Base64-decoded.
	 */
	public static byte[] decodePreDecrypt(String padding, byte [] in_value) throws IOException {
		byte[] returnValue = null;
		if (padding.equalsIgnoreCase("NoPadding")) {
			returnValue = in_value;
		} else if (padding.equalsIgnoreCase("PKCS5Padding")) {
			returnValue = Base64Util.decode(in_value);
		} else {
			returnValue = Base64Util.decode(in_value);
		}
		
		return returnValue;
	}
	
	public static byte[] decodePostDecrypt(String padding, byte [] in_value) throws IOException {
		byte[] returnValue = null;
		if (padding.equalsIgnoreCase("NoPadding")) {
			// Copies into a new array with the top bit of each byte cleared, so every output byte
			// is in 0..127; for example, 0xC1 becomes 0x41. Other paddings return the input array
			// itself.
			int len = in_value.length;
			returnValue = new byte[len];
			for ( int i = 0 ; i < len ; i++ ) returnValue[i] = (byte)(in_value[i] & 0x7f);
		} else if (padding.equalsIgnoreCase("PKCS5Padding")) {
			returnValue = in_value;
		} else {
			returnValue = in_value;
		}
		
		return returnValue;
	}

	public static byte[] Base64Encoding(byte [] sIn) throws IOException {
		byte[] returnValue = null;
		returnValue = Base64Util.encode(sIn, false);
		return returnValue;
	}
	
	public static byte[] Base64Decoding(byte [] sIn) throws IOException {
		byte[] returnValue = null;
		returnValue = Base64Util.decode(sIn);
		return returnValue;
	} 
}
