/* Stand-in for the maker's com.lordara.cryptox.SecretKeyFactory (not available): keys for HMAC are the raw key bytes. */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import com.lordara.cryptox.spec.SecretKeySpec;

/**
 * Only HMAC from a registered provider; generateSecret hands back the spec itself, refusing a null
 * or empty key.
 */
public class SecretKeyFactory {

	private final String algorithm;

	private SecretKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	public static SecretKeyFactory getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (Security.getProvider(provider) == null) {
			throw new NoSuchProviderException("no such provider: " + provider);
		}
		if (!"HMAC".equalsIgnoreCase(algorithm)) {
			throw new NoSuchAlgorithmException(algorithm + " SecretKeyFactory not available");
		}
		return new SecretKeyFactory(algorithm);
	}

	public SecretKey generateSecret(SecretKeySpec spec) throws InvalidKeySpecException {
		if (spec == null || spec.getEncoded().length == 0) {
			throw new InvalidKeySpecException("no " + algorithm + " key");
		}
		return spec;
	}
}
