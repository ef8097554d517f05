package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on SHA256 hash algorithm.
 * 
 */
public class Sha256HashSphere extends AbstractHashSphere {
	
	public Sha256HashSphere() {
		init();
	}
	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[3];
		this.algorithm_digest_length = 32;
	}

}
