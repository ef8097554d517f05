/*
 * Base for the hash spheres. A subclass sets the algorithm name and digest length, and hash() runs
 * that digest through the provider named "Lordara".
 */
package com.lordara.safedb.crypto.sphere;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public abstract class AbstractHashSphere implements HashSphere
{
	protected String algorithm = null;
	protected int algorithm_digest_length = 0;
	
	/* (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.HashSphere#getAlgorithm()
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}
	
	/* (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.HashSphere#hash(byte[])
	 */
	public byte[] hash(byte [] input) throws NoSuchAlgorithmException,
		NoSuchProviderException
	{
		// Creates a new MessageDigest on every call, so calls share no digest state. It fails with
		// NoSuchProviderException if no provider named "Lordara" is registered.
		MessageDigest md = MessageDigest.getInstance(algorithm, "Lordara");
		
		return md.digest(input);
	}
	
	public int getDigestLength()
	{
		return algorithm_digest_length;
	}
}
