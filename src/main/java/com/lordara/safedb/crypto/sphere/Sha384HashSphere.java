package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on SHA384 hash algorithm.
 * 
 */
public class Sha384HashSphere extends AbstractHashSphere {

	public Sha384HashSphere() {
		init();
	}
	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[4];
		this.algorithm_digest_length = 48;
	}

}
