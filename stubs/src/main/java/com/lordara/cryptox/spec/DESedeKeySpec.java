/* Stand-in for the maker's com.lordara.cryptox.spec.DESedeKeySpec (not available). */
package com.lordara.cryptox.spec;

import java.security.InvalidKeyException;

public class DESedeKeySpec extends javax.crypto.spec.DESedeKeySpec {

	public DESedeKeySpec(byte[] key) throws InvalidKeyException {
		super(key);
	}
}
