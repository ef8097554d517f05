/* Stand-in for the maker's PBKDF1 (not available): PKCS #5 v1 (RFC 8018, 5.1) over the given digest. */
package com.lordara.provider.pkcs.pkcs5;

import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF1 {

	private final PBEKey key;
	private final PBEParameterSpec param;
	private final MessageDigest digest;
	private final int length;

	public PBKDF1(PBEKey key, PBEParameterSpec param, MessageDigest digest, int length) {
		this.key = key;
		this.param = param;
		this.digest = digest;
		this.length = length;
	}

	public byte[] process() throws InvalidKeySpecException {
		if (length > digest.getDigestLength()) {
			throw new InvalidKeySpecException("derived key too long: " + length);
		}
		digest.update(key.password);
		byte[] t = digest.digest(param.getSalt());
		for (int i = 1; i < param.getIterationCount(); i++) {
			t = digest.digest(t);
		}
		return Arrays.copyOf(t, length);
	}
}
