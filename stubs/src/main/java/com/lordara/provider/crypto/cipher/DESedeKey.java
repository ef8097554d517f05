/* Stand-in for the maker's DESedeKey (not available): a raw DESede key. */
package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

public class DESedeKey extends SecretKeySpec {

	public DESedeKey(byte[] key) {
		super(key, "DESede");
	}
}
