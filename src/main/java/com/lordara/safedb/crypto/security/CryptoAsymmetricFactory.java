/*
 * Implements the crypto manager contract with a public/private key pair. Byte arrays are encrypted
 * with the public key and decrypted with the private key, through a cipher built from an
 * algorithm/mode/padding string. The pair lives in one field that generateKey or loadKey must fill
 * before encrypt, decrypt, printKey or zeroize run, since those read it without a null check. The
 * string overloads and the explicit key/IV overloads throw NotImplementedException. Checked cipher
 * failures and IllegalStateException are rethrown wrapped as SafeDBCryptoException.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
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
	 * Null until generateKey or loadKey sets it. The getters return null while it is unset, but
	 * the other methods dereference it directly.
	 */
	private KeyPair key = null;
	private String algorithmFullString = null;
	protected byte zero = 0x00;
	protected boolean _debug = false;
	
	public CryptoAsymmetricFactory() {
		this.key = null;
		this.algorithmFullString = CipherConstants.LIST_ASYMMECTRIC_STRING[0] + "/" + 
								   CipherConstants.LIST_CIPHER_MODE_STRING[1] + "/" + 
								   CipherConstants.LIST_CIPHER_PADDING_STRING[6];
		setDebugMode();
	}
	
	public CryptoAsymmetricFactory(String algorithm, String mode, String padding) {
		this.key = null;
		// The parts are joined as given, with no checks. A bad part only shows up when encrypt or
		// decrypt first builds the cipher, as a wrapped NoSuchAlgorithmException or
		// NoSuchPaddingException.
		this.algorithmFullString = algorithm + "/" + 
								   mode + "/" + 
								   padding;
		setDebugMode();
	}
	
	/**
	 * Replaces any previous pair with a freshly generated one. The result is always true; failure
	 * is reported only by the wrapped exception.
	 */
	public boolean generateKey() throws SafeDBCryptoException {
		try {
			this.key = SafeDBKeyGenerator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		}
		
		return true;
	}
	
	public void loadKey(PublicKey pubKey, PrivateKey privKey) {
		this.key = new KeyPair(pubKey, privKey);
	}

	@Override
	public byte[] encrypt(byte[] plain) throws SafeDBCryptoException {
		byte[] encrypted = null;
		byte[] rtnbyte = null;
		
		try {
			PublicKey pubkey = this.key.getPublic();
			// A new cipher is obtained and initialised on each call, so no cipher state is carried
			// from one call to the next.
			Cipher encCipher = Cipher.getInstance(this.algorithmFullString, "Lordara");
			// 1 = encrypt mode
			encCipher.init(1, pubkey);
			
			// The whole input is processed in one doFinal call, so its size is bounded by what a
			// single call of this cipher accepts.
			encrypted = encCipher.doFinal(plain);
			rtnbyte = encrypted;
			encrypted = null;
		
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

	@Override
	public String encrypt(String plain) {
		throw new NotImplementedException();
	}

	@Override
	public String encrypt(String plain, String fromEncoding) {
		throw new NotImplementedException();
	}

	@Override
	public String encrypt(String plain, String fromEncoding, String toEncoding) {
		throw new NotImplementedException();
	}

	@Override
	public byte[] decrypt(byte[] encrypted) throws SafeDBCryptoException {
		byte[] rtnbyte = null;
		
		byte[] decrypted = null;
		
		try {
			// Decryption uses the private half of the same pair. Data produced by encrypt(byte[])
			// on a factory holding the matching pair therefore comes back as the original
			// plaintext.
			PrivateKey privkey = this.key.getPrivate();
			Cipher decCipher = Cipher.getInstance(this.algorithmFullString, "Lordara");
			// 2 = decrypt mode
			decCipher.init(2, privkey);
			
			decrypted = decCipher.doFinal(encrypted);
			rtnbyte = decrypted;
			decrypted = null;
			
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

	@Override
	public String decrypt(String plain) {
		throw new NotImplementedException();
	}

	@Override
	public String decrypt(String plain, String fromEncoding) {
		throw new NotImplementedException();
	}

	@Override
	public String decrypt(String plain, String fromEncoding, String toEncoding) {
		throw new NotImplementedException();
	}

	public PublicKey getPublicKey() {
		PublicKey returnValue = null;
		
		// Returns null instead of throwing when no pair has been set.
		if(this.key != null) {
			returnValue = this.key.getPublic();
		}
		
		return returnValue;
	}

	public PrivateKey getPrivateKey() {
		PrivateKey returnValue = null;
		
		if(this.key != null) {
			returnValue = this.key.getPrivate();
		}
		
		return returnValue;
	}

	public void printKey() {
		
		// Prints both encoded keys as hex to standard output, the private key included.
		System.out.println("################ public  key \r\n" + Hex.dumpHex(this.key.getPublic().getEncoded()));
		System.out.println("################ private key \r\n" + Hex.dumpHex(this.key.getPrivate().getEncoded()));		
	}

	@Override
	public byte[] encrypt(byte[] key, byte[] iv, byte[] data)
			throws SafeDBCryptoException {
		throw new NotImplementedException();
	}

	@Override
	public byte[] decrypt(byte[] key, byte[] iv, byte[] data)
			throws SafeDBCryptoException {
		throw new NotImplementedException();
	}
	
	public void zeroize() {
		// The cast requires the private key to be an RSAPrivateCrtKeyImpl. A key of another class
		// passed to loadKey makes this throw ClassCastException.
		RSAPrivateCrtKeyImpl privateKey =
			(RSAPrivateCrtKeyImpl)this.key.getPrivate();
		 
		// The key is cleared in place, but the same object stays in the pair afterwards.
		privateKey.zeroize();
		 
	}
	
	private void setDebugMode(){
		// The non-short-circuit OR reads both system properties. Debug is on when either one is
		// set to true.
		_debug = Boolean.getBoolean("server.debug") | Boolean.getBoolean("agent.debug");
	}
}
