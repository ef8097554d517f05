/*
 * Stand-in for the maker's JCA provider (not available). Registered under NAME, it offers
 * BouncyCastle's services, and under the maker's names those that the project asks for.
 * The proven-mode flags of addAsProvider have no equivalent here.
 */
package com.lordara.provider.crypto;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LordaraProvider extends Provider {

	public static final String NAME = "Lordara";

	private static final String[] HASHES = { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };

	public LordaraProvider() {
		super(NAME, "1.0", "SafeDB stand-in provider over BouncyCastle");
		putAll(new BouncyCastleProvider());
		for (String hash : HASHES) {
			put("Alg.Alias.Mac.HMACwith" + hash, "HMAC" + hash);
		}
		put("Alg.Alias.SecureRandom.HASHDRBGSHA256", "DEFAULT");
		put("Alg.Alias.SecureRandom.FIPS186-2Appendix3", "DEFAULT");
		// a password-only key whose encoding is the password's bytes
		put("Alg.Alias.SecretKeyFactory.PKCS5", "PBKDF2");
	}

	public static synchronized void addAsProvider() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new LordaraProvider());
		}
	}

	public static void addAsProvider(boolean proven, boolean selfTest) {
		addAsProvider();
	}
}
