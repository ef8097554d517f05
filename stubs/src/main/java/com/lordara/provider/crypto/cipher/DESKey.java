/* Stand-in for the maker's DESKey (not available): a raw DES key. */
package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

public class DESKey extends SecretKeySpec {

	public DESKey(byte[] key) {
		super(key, "DES");
	}
}
