/* Stand-in for the maker's AriaKeySpec (not available): a raw ARIA key spec. */
package com.lordara.provider.crypto.spec;

import javax.crypto.spec.SecretKeySpec;

public class AriaKeySpec extends SecretKeySpec {

	public AriaKeySpec(byte[] key) {
		super(key, "ARIA");
	}
}
