/* Stand-in for the maker's secure random (not available): the JDK's Hash_DRBG. */
package com.lordara.core.crypto;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class INISecureRandom {

	/** Random bytes from a Hash_DRBG; the algorithm names its hash (e.g. "SHA256"). */
	public byte[] doSecureRandom(int length, String algorithm) throws NoSuchAlgorithmException {
		if (!"SHA256".equalsIgnoreCase(algorithm)) {
			throw new NoSuchAlgorithmException("no DRBG with " + algorithm);
		}
		SecureRandom random = SecureRandom.getInstance("DRBG",
				DrbgParameters.instantiation(256, DrbgParameters.Capability.NONE, null));
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
