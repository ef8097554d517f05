/*
 * Wraps public-key encryption around a KeyPair that is generated or loaded first; encrypt uses its
 * public key and decrypt its private key. Each direction builds one Cipher from the
 * algorithm/mode/padding string and the named provider on its first call, then keeps reusing it,
 * so the key pair must be in place before the first encrypt or decrypt. Provider and cipher
 * failures are rewrapped as SafeDBCryptoException with the original exception as cause.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.util.Hex;
import com.lordara.safedb.crypto.exception.NotImplementedException;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.sphere.CipherConstants;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoAsymmetricFactory extends AbstractCryptoManager {

	/**
	 * Holds both halves; null until generateKey or loadKey runs, and getPublicKey and
	 * getPrivateKey return null until then.
	 */
	private KeyPair key = null;
	
	/**
	 * Transformation in algorithm/mode/padding form, handed unchanged to Cipher.getInstance.
	 */
	private String algorithmFullString = null;		
	/**
	 * Built on the first encrypt call and kept for the life of the instance; decCipher works the
	 * same way for decrypt.
	 */
	private Cipher encCipher = null;
	private Cipher decCipher = null;
		
	public CryptoAsymmetricFactory() {
		key  = null;
		// The default transformation is joined from fixed positions in the CipherConstants
		// algorithm, mode and padding lists.
		algorithmFullString =  CipherConstants.LIST_ASYMMECTRIC_STRING[0] + "/" 
							+  CipherConstants.LIST_CIPHER_MODE_STRING[1] + "/"
							+  CipherConstants.LIST_CIPHER_PADDING_STRING[6];
	}

	public CryptoAsymmetricFactory(String algorithm, String mode, String padding) {
		key  = null;
		// The three parts are joined with slashes and not checked here; a combination the provider
		// does not know fails only when the first encrypt or decrypt asks for it.
		algorithmFullString =  algorithm + "/" + mode + "/" + padding;	
	}
	
	public boolean generateKey() throws SafeDBCryptoException {

		try {
			// Replaces any pair set before; NoSuchAlgorithmException from the generator is
			// rewrapped, and true is the only value returned.
			key = SafeDBKeyGenerator.generateKeyPair();
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		}

	}
	
	public void loadKey(PublicKey pubKey, PrivateKey privKey) {
		key = new KeyPair(pubKey, privKey);
	}
	

	public byte[] encrypt(byte[] plain) throws SafeDBCryptoException {

		byte[] rtnbyte = null;
		
		try {
		
			// The public key is read only here, when the cipher is first built; a pair set after
			// that is not picked up by this cipher.
			if  (encCipher == null) {
				PublicKey pubkey = key.getPublic();
				encCipher = Cipher.getInstance(algorithmFullString, "Lordara");	
				// 1 = encrypt mode
				encCipher.init(1, pubkey);
			}
			
			// The whole input goes through one doFinal call, and the cipher is not initialised
			// again between calls.
			byte[] encrypted = encCipher.doFinal(plain);
						
			rtnbyte = encrypted; encrypted = null;

		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalStateException e) {
			throw new SafeDBCryptoException(e);			
		}

		return rtnbyte;
	}

	public String encrypt(String plain) {
		throw new NotImplementedException();
	}

	public String encrypt(String plain, String fromEncoding) {
		throw new NotImplementedException();	
	}

	public String encrypt(String plain, String fromEncoding, String toEncoding) {
		throw new NotImplementedException();
	}

	public byte[] decrypt(byte[] encrypted) throws SafeDBCryptoException {

		byte[] rtnbyte = null;
		
		try {
		
			// Mirrors encrypt: the private key is read once, when the decrypt cipher is first
			// built.
			if  (decCipher == null) {
				PrivateKey privkey = key.getPrivate();

				decCipher = Cipher.getInstance(algorithmFullString, "Lordara");
				// 2 = decrypt mode
				decCipher.init(2, privkey);		
			}

			
			byte[] decrypted = decCipher.doFinal(encrypted);
			rtnbyte = decrypted; decrypted = null;

		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalStateException e) {
			throw new SafeDBCryptoException(e);			
		}

		return rtnbyte;
	}

	public String decrypt(String plain) {
		throw new NotImplementedException();
	}

	public String decrypt(String plain, String fromEncoding) {
		throw new NotImplementedException();	
	}

	public String decrypt(String plain, String fromEncoding, String toEncoding) {
		throw new NotImplementedException();
	}
	
	
	/**
	 * Returns null when no pair has been generated or loaded; getPrivateKey follows the same rule.
	 */
	public PublicKey getPublicKey() {
		
		PublicKey returnValue = null;
		if (key != null) {
			returnValue = key.getPublic();
		}
		
		return returnValue;
	}
	
	public PrivateKey getPrivateKey() {
		
		PrivateKey returnValue = null;
		if (key != null) {
			returnValue =  key.getPrivate();
		}
		
		return returnValue;
	}	

	
	public void printKey() {
		System.out.println("################ public  key \r\n" + Hex.dumpHex(key.getPublic().getEncoded()));
		System.out.println("################ private key \r\n" + Hex.dumpHex(key.getPrivate().getEncoded()));
	}
	
}
