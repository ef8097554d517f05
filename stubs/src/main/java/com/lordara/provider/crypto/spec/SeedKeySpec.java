/* Stand-in for the maker's SeedKeySpec (not available): a raw SEED key spec. */
package com.lordara.provider.crypto.spec;

import javax.crypto.spec.SecretKeySpec;

public class SeedKeySpec extends SecretKeySpec {

	public SeedKeySpec(byte[] key) {
		super(key, "SEED");
	}
}
