/* Stand-in for the maker's com.lordara.cryptox.spec.DESKeySpec (not available). */
package com.lordara.cryptox.spec;

import java.security.InvalidKeyException;

public class DESKeySpec extends javax.crypto.spec.DESKeySpec {

	public DESKeySpec(byte[] key) throws InvalidKeyException {
		super(key);
	}
}
