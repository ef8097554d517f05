package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on SHA1 hash algorithm.
 * 
 */
public class Sha1HashSphere extends AbstractHashSphere {
	
	public Sha1HashSphere() {
		init();
	}
	
	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[1];
		this.algorithm_digest_length = 20;
	}

}
