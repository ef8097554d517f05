/* Stand-in for the maker's PBKDF2 (not available): PKCS #5 v2 (RFC 8018, 5.2) over the given HMAC. */
package com.lordara.provider.pkcs.pkcs5;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2 {

	private final PBEKey key;
	private final PBEParameterSpec param;
	private final Mac mac;
	private final int length;

	public PBKDF2(PBEKey key, PBEParameterSpec param, Mac mac, int length) {
		this.key = key;
		this.param = param;
		this.mac = mac;
		this.length = length;
	}

	public byte[] process() throws InvalidKeySpecException {
		try {
			mac.init(new SecretKeySpec(key.password, mac.getAlgorithm()));
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		byte[] out = new byte[length];
		byte[] salt = param.getSalt();
		for (int block = 1, off = 0; off < length; block++) {
			mac.update(salt);
			mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < param.getIterationCount(); i++) {
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			int n = Math.min(t.length, length - off);
			System.arraycopy(t, 0, out, off, n);
			off += n;
		}
		return out;
	}
}
