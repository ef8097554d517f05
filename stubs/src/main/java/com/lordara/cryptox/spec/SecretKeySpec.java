/* Stand-in for the maker's com.lordara.cryptox.spec.SecretKeySpec (not available). */
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {

	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
