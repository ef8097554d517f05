/* Stand-in for the maker's com.lordara.cryptox.spec.PBEKeySpec (not available). */
package com.lordara.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {

	public PBEKeySpec(char[] password) {
		super(password);
	}
}
