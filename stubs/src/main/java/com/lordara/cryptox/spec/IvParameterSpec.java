/* Stand-in for the maker's com.lordara.cryptox.spec.IvParameterSpec (not available). */
package com.lordara.cryptox.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

	public IvParameterSpec(byte[] iv) {
		super(iv);
	}
}
