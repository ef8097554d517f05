/* Stand-in for the maker's AriaKey (not available): a raw ARIA key. */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class AriaKey extends SecretKeySpec {

	public AriaKey(byte[] key) throws InvalidKeyException {
		super(key, "ARIA");
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			throw new InvalidKeyException("ARIA key must be 16, 24 or 32 bytes: " + key.length);
		}
	}
}
