/*
 * Derives a key of the requested byte length from a password with an HMAC-SHA256 based generator,
 * using a fixed salt and an iteration count held in a static field.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.core.wrapper.util.Hex;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class CryptoDerivenFactory {
	private static final byte[] SALT = Hex.parseHexaString("536166654442506F6C696379536572766572");
	private static       int  ITERCOUNT = 10;
	
	public static byte[] deriveKey(String password, int length) throws Exception {
		byte[] returnValue = null;
		
		// The static count is overwritten here. Once any call sees the property true, every later
		// call uses 1000, even if the property is cleared.
		ITERCOUNT = (Boolean.getBoolean("activate")) ? 1000 : ITERCOUNT; 
		
		// Rejects a null or empty password and a length of zero or below before any derivation.
		if(password == null || password.length() <= 0 || length <= 0) {
			throw new Exception("derive Key Fail. check password");
		}
		
		byte[] derivenKey = null;
		try {
			derivenKey = SafeDBKeyGenerator.createDerivedKeyWithHMACSHA256(SALT, password, ITERCOUNT, length);
			returnValue = derivenKey;
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (InvalidKeySpecException e) {
			throw e;
		}
		
		return returnValue;
	}
}
