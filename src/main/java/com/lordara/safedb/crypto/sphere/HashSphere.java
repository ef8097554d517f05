package com.lordara.safedb.crypto.sphere;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * @SafeDBCryptoSphere
 * This is main interface which defines hash sphere shared by cryptographic algorithms.
 * 
 */
public interface HashSphere {
	/***
	 * This init for default parameters.
	 */
	public void init();
	
	public String getAlgorithm();
	
	public int getDigestLength();
	
	public byte[] hash(byte[] inputData) throws NoSuchAlgorithmException, NoSuchProviderException;
}
