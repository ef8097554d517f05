package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on SHA224 hash algorithm.
 * 
 */
public class Sha224HashSphere extends AbstractHashSphere {

	public Sha224HashSphere() {
		init();
	}
	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[2];
		this.algorithm_digest_length = 28;
	}

}
