/* Stand-in for the maker's PKCS #5 password key (not available): the password's bytes. */
package com.lordara.provider.pkcs.pkcs5;

public class PBEKey {

	final byte[] password;

	public PBEKey(byte[] password) {
		this.password = password.clone();
	}
}
