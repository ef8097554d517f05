/* Stand-in for the maker's SeedKey (not available): a raw SEED key. */
package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

public class SeedKey extends SecretKeySpec {

	public SeedKey(byte[] key) {
		super(key, "SEED");
	}
}
