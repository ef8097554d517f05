/* Stand-in for the maker's RSA private key (not available): wraps a JDK key and can drop it. */
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {

	private RSAPrivateCrtKey key;

	public RSAPrivateCrtKeyImpl(RSAPrivateCrtKey key) {
		this.key = key;
	}

	/** Forgets the key: any later use fails. */
	public void zeroize() {
		key = null;
	}

	public BigInteger getPublicExponent() { return key.getPublicExponent(); }
	public BigInteger getPrimeP() { return key.getPrimeP(); }
	public BigInteger getPrimeQ() { return key.getPrimeQ(); }
	public BigInteger getPrimeExponentP() { return key.getPrimeExponentP(); }
	public BigInteger getPrimeExponentQ() { return key.getPrimeExponentQ(); }
	public BigInteger getCrtCoefficient() { return key.getCrtCoefficient(); }
	public BigInteger getPrivateExponent() { return key.getPrivateExponent(); }
	public BigInteger getModulus() { return key.getModulus(); }
	public String getAlgorithm() { return key.getAlgorithm(); }
	public String getFormat() { return key.getFormat(); }
	public byte[] getEncoded() { return key.getEncoded(); }
}
