/* Stand-in for the maker's com.lordara.cryptox.Mac (not available): hands on to javax.crypto.Mac. */
package com.lordara.cryptox;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Wraps javax.crypto.Mac from the named provider, passing each call through.
 */
public class Mac {

	private final javax.crypto.Mac mac;

	private Mac(javax.crypto.Mac mac) {
		this.mac = mac;
	}

	public static Mac getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new Mac(javax.crypto.Mac.getInstance(algorithm, provider));
	}

	public void init(SecretKey key) throws InvalidKeyException {
		mac.init(key);
	}

	public byte[] doFinal(byte[] input) {
		return mac.doFinal(input);
	}
}
