/*
 * Contract for a symmetric cipher bound to one algorithm, mode and padding. Callers either pass
 * data, key and IV to the three-argument encrypt/decrypt for a one-shot operation, or get an
 * initialised cipher from getEncCipher/getDecCipher and pass it with each piece of data to the
 * two-argument forms.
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

public interface CipherSphere
{

	/**
	 * Sets the algorithm name; the shown implementations call it from their constructors.
	 */
	void init();

	String getAlgorithm();

	int getMode();

	String getModeString();
	
	String getPadding();

	/**
	 * Joins the algorithm, mode name and padding with "/", and returns null while algorithm or
	 * padding is unset.
	 */
	String getTotalAlgorithm();

	byte[] decrypt(byte[] cipherText, byte[] decKey, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchProviderException;

	byte[] encrypt(byte[] plainData, byte[] encKey, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchProviderException;

	/**
	 * The returned cipher is already initialised with the key and IV, so it can be passed straight
	 * to encrypt(Cipher, byte[]).
	 */
	Cipher getEncCipher(byte[] encKey, byte[] initialVector)
			throws InvalidKeyException,
			NoSuchPaddingException,NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException;

	Cipher getDecCipher(byte[] decKey, byte[] initialVector)
			throws InvalidKeyException,
			NoSuchPaddingException,NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException;

	byte[] encrypt(Cipher cipher, byte[] plainData)
			throws BadPaddingException,IllegalBlockSizeException, IllegalStateException;
			
	byte[] decrypt(Cipher cipher, byte[] cipherText)
			throws BadPaddingException,IllegalBlockSizeException, IllegalStateException;
}
