/*
 * Shared base for the symmetric cipher spheres. It holds the algorithm name, mode index and
 * padding name that subclasses fill in, and joins them into the "algorithm/mode/padding" string
 * that the Lordara provider is asked for. Subclass constructors first check and store mode and
 * padding, then call init() to set the algorithm, so getTotalAlgorithm only gives a string once
 * both steps have run. Keying and the encrypt/decrypt operations are left abstract.
 */
package com.lordara.safedb.crypto.sphere;

import com.lordara.cryptox.Cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class AbstractCipherSphere implements CipherSphere
{
	/**
	 * Set by the subclass's init(), for example "AES"; it stays null until init() runs.
	 */
	protected String algorithm = null;
	/**
	 * Index into CipherConstants.LIST_CIPHER_MODE_STRING. The default 0 ("CBC") is kept when a
	 * subclass constructor is given an index outside 0..4.
	 */
	protected int mode=0;
	/**
	 * Padding name taken from LIST_CIPHER_PADDING_STRING. It stays null when the constructor gets
	 * an out-of-range padding index.
	 */
	protected String padding = null;

	/**
	 * Returns "algorithm/mode/padding", or null if algorithm or padding is not set.
	 */
	public String getTotalAlgorithm()
	{
		if(algorithm==null||padding==null) return null;
		// With algorithm "AES", mode 0 and padding "PKCS5Padding" the result is
		// "AES/CBC/PKCS5Padding". This is the same shape that CryptoFactory.createFixedIvCipher
		// splits on "/".
		return algorithm+CipherConstants.CIPHER_SEPARATOR+
				CipherConstants.LIST_CIPHER_MODE_STRING[mode]+
				CipherConstants.CIPHER_SEPARATOR+padding;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.CipherSphere#getAlgorithm()
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.CipherSphere#getMode()
	 */
	public int getMode()
	{
		return mode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.CipherSphere#getModeString()
	 */
	public String getModeString()
	{
		// Indexes the array directly, so a mode outside 0..4 set by a subclass would throw
		// ArrayIndexOutOfBoundsException.
		return CipherConstants.LIST_CIPHER_MODE_STRING[mode];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.CipherSphere#getPadding()
	 */
	public String getPadding()
	{
		return padding;
	}

	/**
	 * Implementations set algorithm here. The shown subclasses call it as the last step of their
	 * constructors, after mode and padding are stored.
	 */
	public abstract void init() ;	

   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#encrypt(byte[], byte[], byte[])
    */
   public abstract byte[] encrypt(byte[] plainData, byte[] encKey, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException, NoSuchProviderException;

   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#decrypt(byte[], byte[], byte[])
    */
   public abstract byte[] decrypt(byte[] cipherText, byte[] decKey, byte[] initialVector) 
   		throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException, NoSuchProviderException;

   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#getEncCipher(byte[], byte[])
    */
   public abstract Cipher getEncCipher(byte[] encKey, byte[] initialVector)
			throws InvalidKeyException,
			NoSuchPaddingException,NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException;

   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#getDecCipher(byte[], byte[])
    */
   public abstract Cipher getDecCipher(byte[] decKey, byte[] initialVector)
			throws InvalidKeyException,
			NoSuchPaddingException,NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException;

   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#encrypt(com.lordara.cryptox.Cipher, byte[])
    */
   public abstract byte[] encrypt(Cipher cipher, byte[] plainData)
			throws BadPaddingException,IllegalBlockSizeException, IllegalStateException;
			
   /* (non-Javadoc)
    * @see com.lordara.safedb.crypto.sphere.CipherSphere#decrypt(com.lordara.cryptox.Cipher, byte[])
    */
   public abstract byte[] decrypt(Cipher cipher, byte[] cipherText)
			throws BadPaddingException,IllegalBlockSizeException, IllegalStateException;
   

}
