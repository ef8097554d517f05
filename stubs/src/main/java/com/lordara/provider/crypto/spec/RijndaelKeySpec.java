/* Stand-in for the maker's RijndaelKeySpec (not available): a raw AES key spec. */
package com.lordara.provider.crypto.spec;

import javax.crypto.spec.SecretKeySpec;

public class RijndaelKeySpec extends SecretKeySpec {

	public RijndaelKeySpec(byte[] key) {
		super(key, "AES");
	}
}
