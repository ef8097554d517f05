/* Stand-in for the maker's RSA key pair generator (not available): the JDK's RSA. */
package com.lordara.core.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.RSAPrivateCrtKey;

import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

public class INIHandlerKeyPair {

	/** Returns the public key at [0] and the private key at [1]. */
	public static Object[] generate(int bits) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits);
		KeyPair pair = generator.generateKeyPair();
		return new Object[] { pair.getPublic(), new RSAPrivateCrtKeyImpl((RSAPrivateCrtKey) pair.getPrivate()) };
	}
}
