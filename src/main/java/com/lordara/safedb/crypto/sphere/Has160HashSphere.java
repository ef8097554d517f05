package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on HAS160 hash algorithm.
 * 
 */

public class Has160HashSphere extends AbstractHashSphere {

	public Has160HashSphere() {
		init();
	}
	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[6];
		this.algorithm_digest_length = 20;
	}

}
