/* Stand-in for the maker's RijndaelKey (not available): a raw AES key. */
package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

public class RijndaelKey extends SecretKeySpec {

	public RijndaelKey(byte[] key) {
		super(key, "AES");
	}
}
