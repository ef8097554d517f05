/*
 * ARIA implementation of CipherSphere, following the same steps as the AES sphere but with AriaKey
 * and AriaKeySpec. Construction stores a checked mode index and padding name and then sets "ARIA"
 * through init(), giving transformations such as "ARIA/CBC/PKCS5Padding". Each keyed operation
 * fetches a new provider cipher and initialises it with the key and IV. The two-argument
 * encrypt/decrypt only run doFinal on a cipher obtained earlier from getEncCipher/getDecCipher.
 */
package com.lordara.safedb.crypto.sphere;

import com.lordara.provider.crypto.cipher.AriaKey;
import com.lordara.provider.crypto.spec.AriaKeySpec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

public class AriaCipherSphere extends AbstractCipherSphere
{

	@Override
	public byte[] decrypt(byte[] cipherText, byte[] decKey,
			byte[] initialVector) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, NoSuchProviderException
	{
		// The raw bytes go straight into AriaKey; their length is not checked here.
		Key key = new AriaKey(decKey);
		com.lordara.cryptox.Cipher cipher = com.lordara.cryptox.Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(com.lordara.cryptox.Cipher.DECRYPT_MODE, key, new IvParameterSpec(initialVector));
		return cipher.doFinal(cipherText);
		
	}
	
	
	@Override
	public byte[] encrypt(byte[] plainData, byte[] encKey, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchProviderException
	{
		Key key = new AriaKey(encKey);
		com.lordara.cryptox.Cipher cipher = com.lordara.cryptox.Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(com.lordara.cryptox.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initialVector));
		return cipher.doFinal(plainData);
	}

	/* (non-Javadoc)
	 * @see com.lordara.safedb.crypto.sphere.AbstractCipherSphere#init()
	 */
	public void init()
	{
		// Must run before any operation, because getTotalAlgorithm returns null while algorithm is
		// unset.
		algorithm = CipherConstants.LIST_SYMMECTRIC_STRING[CipherConstants.SYMMETRIC_ARIA];
	}

	/**
	 * constructor
	 * 
	 * @param mode cipher mode
	 * @param paddingType index into CipherConstants.LIST_CIPHER_PADDING_STRING
	 */
	public AriaCipherSphere(int mode, int paddingType)
	{
		// A mode of -1, as CryptoFactory's string parsing returns for an unknown name, falls back
		// to the default 0, "CBC".
		if(mode<CipherConstants.LIST_CIPHER_MODE_STRING.length&&mode>-1)
			this.mode = mode;
			
		// A padding index of -1 or above 6 leaves padding null, so later cipher lookups use a null
		// transformation name.
		if(paddingType<CipherConstants.LIST_CIPHER_PADDING_STRING.length&&paddingType>-1)
			this.padding = CipherConstants.LIST_CIPHER_PADDING_STRING[paddingType];
		init();	
	}

	/**
	 * Builds an ARIA SecretKey from text. Input bytes replace the start of a fixed 24-byte pattern
	 * before the bytes go through AriaKeySpec and the provider's SecretKeyFactory.
	 */
	public Object generateKey(String input) throws InvalidKeyException,
		NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, NoSuchProviderException
	{
		byte[] keySpec = new byte[]
		     	   	        {(byte)0x00,(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,
		     	   	         (byte)0x08,(byte)0x09,(byte)0x0a,(byte)0x0b,(byte)0x0c,(byte)0x0d,(byte)0x0e,(byte)0x0f,
		     	   	         (byte)0x00,(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07};
		byte[] inputKey;
		inputKey = input.getBytes("UTF-8");
		
		// At most 24 bytes are copied. For example, a 10-byte input changes positions 0..9, and a
		// 40-byte input is cut to its first 24 bytes.
		if(inputKey.length>=24) System.arraycopy(inputKey, 0, keySpec, 0, 24);
		else System.arraycopy(inputKey, 0, keySpec, 0, inputKey.length);
		
    	AriaKeySpec seedKeySpec = new AriaKeySpec(keySpec);
    	// Uses the provider "Lordara" and the name "ARIA"; the return type is Object, so callers
    	// must cast to SecretKey.
    	SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm, "Lordara");
    	SecretKey key = skf.generateSecret(seedKeySpec);
		
		return key;
	}


	@Override
	public synchronized com.lordara.cryptox.Cipher getEncCipher(byte[] encKey,	byte[] initialVector) throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException
	{
		// The key and IV are bound at init time, so the returned cipher is ready for
		// encrypt(Cipher, byte[]) without further setup.
		Key key = new AriaKey(encKey);
		com.lordara.cryptox.Cipher cipher = com.lordara.cryptox.Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(com.lordara.cryptox.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initialVector));
		return cipher;
	}

	@Override
	public synchronized com.lordara.cryptox.Cipher getDecCipher(byte[] decKey, byte[] initialVector) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException
	{
		Key key = new AriaKey(decKey);
		com.lordara.cryptox.Cipher cipher = com.lordara.cryptox.Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(com.lordara.cryptox.Cipher.DECRYPT_MODE, key, new IvParameterSpec(initialVector));
		return cipher;
	}

	@Override
	public synchronized byte[] encrypt(com.lordara.cryptox.Cipher cipher, byte[] plainData) throws BadPaddingException, IllegalBlockSizeException, IllegalStateException
	{
		// Whether the cipher encrypts or decrypts depends only on how it was initialised; this
		// method just calls doFinal.
		return cipher.doFinal(plainData);
	}

	@Override
	public synchronized byte[] decrypt(com.lordara.cryptox.Cipher cipher, byte[] cipherText) throws BadPaddingException, IllegalBlockSizeException, IllegalStateException
	{
		// Passing a cipher from getEncCipher here would run it in encrypt mode, because the mode
		// comes from init, not from this method.
		return cipher.doFinal(cipherText);
	}

}
