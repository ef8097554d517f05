/*
 * Encrypts and decrypts byte arrays with a cipher fetched from the "Lordara" provider, using the
 * algorithm name set in init and the mode and padding fixed by the constructor. The three-argument
 * encrypt and decrypt wrap the raw key bytes, build and initialise a fresh cipher with the given
 * IV, and finish in one call. Callers that want to keep a cipher call getEncCipher or getDecCipher
 * once and pass the result to the two-argument encrypt or decrypt. generateKey separately turns a
 * string into a SecretKey through the provider's key factory. The constructor ends with init, so
 * algorithm is set before any of these calls.
 */
package com.lordara.safedb.crypto.sphere;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.DESKeySpec;
import com.lordara.provider.crypto.cipher.DESKey;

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

/**
 * @SafeDBCryptoSphere
 * This class represents cipher sphere based on DES symmetric key cipher.
 * 
 *
 */
public class DesCipherSphere extends AbstractCipherSphere {
	
	@Override
	public byte[] decrypt(byte[] cipherText, byte[] decKey, byte[] initialVector) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, 
		InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
		// The key bytes are wrapped directly in a DESKey rather than passed through a key factory,
		// so any check of their length happens in that class or in cipher.init.
		Key key = new DESKey(decKey);
		// A new Cipher is obtained on every call, so no cipher state carries over between calls.
		// An unknown algorithm string or a missing "Lordara" provider is reported here as
		// NoSuchAlgorithmException or NoSuchProviderException.
		Cipher cipher = Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		// 2: decrypt mode
		cipher.init(2, key, new IvParameterSpec(initialVector));
		// The whole ciphertext goes through a single doFinal, so padding and block-size errors
		// come from this line, not from init.
		return cipher.doFinal(cipherText);
	}

	@Override
	public byte[] encrypt(byte[] plainData, byte[] encKey, byte[] initialVector)
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
		InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
		Key key = new DESKey(encKey);
		Cipher cipher = Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		// 1: encrypt mode
		cipher.init(1, key, new IvParameterSpec(initialVector));
		return cipher.doFinal(plainData);
	}

	@Override
	public void init() {
		// Only the algorithm name is set here; mode and padding come from the constructor
		// arguments. generateKey reads this value directly.
		this.algorithm = CipherConstants.LIST_SYMMECTRIC_STRING[3];
	}

	/**
	 * 
	 * @param mode - index into CipherConstants.LIST_CIPHER_MODE_STRING; ignored if out of range
	 * @param paddingType - index into CipherConstants.LIST_CIPHER_PADDING_STRING
	 */
	public DesCipherSphere(int mode, int paddingType) {
		super();
		if (mode < CipherConstants.LIST_CIPHER_MODE_STRING.length
				&& mode > -1) {
			// mode stores the index itself, while padding below stores the looked-up string. For
			// example, mode = -1 or mode equal to the array length fails the check, and the field
			// keeps whatever super() left in it.
			this.mode = mode;
		}
		if (paddingType < CipherConstants.LIST_CIPHER_PADDING_STRING.length
				&& paddingType > -1) {
			this.padding = CipherConstants.LIST_CIPHER_PADDING_STRING[paddingType];
		}
		// init runs after mode and padding are settled.
		init();
	}
	
	public Object generateKey(String input) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, NoSuchProviderException {

		// default key material, overwritten by the leading bytes of the input
		byte[] keySpec = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0, 1, 2, 3, 4, 5, 6, 7};
		// Key material is the UTF-8 encoding, so the 24-byte cap counts bytes, not characters. A
		// null input throws NullPointerException here.
		byte[] inputKey = input.getBytes("UTF-8");
		if (inputKey.length >= 24) {
			// For example, a 30-byte input contributes only its first 24 bytes. An input of "abc"
			// gives 3 bytes that replace keySpec[0..2], and keySpec[3..23] keep their preset
			// values. An empty string copies nothing.
			System.arraycopy(inputKey, 0, keySpec, 0, 24);
		} else {
			System.arraycopy(inputKey, 0, keySpec, 0, inputKey.length);
		}
		
		// keySpec is 24 bytes long whatever the input length.
		DESKeySpec seedKeySpec = new DESKeySpec(keySpec);
		// The factory is looked up by this.algorithm alone, so mode and padding play no part in
		// key generation.
		SecretKeyFactory skf = SecretKeyFactory.getInstance(this.algorithm, "Lordara");
		SecretKey key = skf.generateSecret(seedKeySpec);
		return key;
	}

	@Override
	public synchronized Cipher getEncCipher(byte[] encKey, byte[] initialVector)
			throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException {
		// The initialised cipher is returned to the caller rather than used here. Like the next
		// three methods, this one is synchronized on the sphere instance.
		Key key = new DESKey(encKey);
		Cipher cipher = Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(1, key, new IvParameterSpec(initialVector));
		return cipher;
	}

	@Override
	public synchronized Cipher getDecCipher(byte[] decKey, byte[] initialVector)
			throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException {
		Key key = new DESKey(decKey);
		Cipher cipher = Cipher.getInstance(getTotalAlgorithm(), "Lordara");
		cipher.init(2, key, new IvParameterSpec(initialVector));
		return cipher;
	}

	@Override
	public synchronized byte[] encrypt(Cipher cipher, byte[] plainData)
			throws BadPaddingException, IllegalBlockSizeException,
			IllegalStateException {
		// The direction comes from how the caller's cipher was initialised; nothing ties that
		// cipher to this sphere.
		return cipher.doFinal(plainData);
	}

	@Override
	public synchronized byte[] decrypt(Cipher cipher, byte[] cipherText)
			throws BadPaddingException, IllegalBlockSizeException,
			IllegalStateException {
		// This gives the same result as encrypt(Cipher, byte[]); only a cipher from getDecCipher
		// makes it decrypt.
		return cipher.doFinal(cipherText);
	}
}
