package com.lordara.safedb.crypto.sphere;

/**
 * @SafeDBCryptoSphere
 * 
 * This class represents cryptographic sphere based on MD5 hash algorithm.
 * 
 */
public class Md5HashSphere extends AbstractHashSphere {

	public Md5HashSphere() {
		init();
	}
	
	public void init() {		
		this.algorithm = CipherConstants.LIST_HASH_STRING[0];
		this.algorithm_digest_length = 16;
	}
}
