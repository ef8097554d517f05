package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on SHA512 hash algorithm.
 * 
 */
public class Sha512HashSphere extends AbstractHashSphere {

	public Sha512HashSphere() {
		init();
	}

	public void init() {
		this.algorithm = CipherConstants.LIST_HASH_STRING[5];
		this.algorithm_digest_length = 64;
	}

}
