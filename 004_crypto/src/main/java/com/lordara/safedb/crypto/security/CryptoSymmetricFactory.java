/*
 * Holds a symmetric key and IV and encrypts or decrypts with them through CipherSphere objects
 * made by a CryptoFactory. Integer codes pick the algorithm, mode and padding; the algorithm code
 * fixes the IV length and, with the mode, the value the factory is built with. The plain encrypt
 * and decrypt overloads build a fresh CipherSphere per call from the current codes, while the
 * overloads taking a Cipher use the shared cipherSphere that getEncCipher, getDecCipher or their
 * New forms must set first. String forms Base64-encode ciphertext and convert text with the
 * platform default charset.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;
import com.lordara.safedb.crypto.exception.NotImplementedException;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.sphere.CipherSphere;
import com.lordara.safedb.crypto.sphere.CryptoFactory;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoSymmetricFactory extends AbstractCryptoManager {

	/**
	 * Held by reference: setKey stores the caller's array and getKey returns that same array, so
	 * setKeyZero wipes what every holder sees.
	 */
	protected volatile byte[] key = null;
	/**
	 * Gets ivLen bytes from generateKey; generateOnlyKey sets it back to null.
	 */
	protected volatile byte[] iv  = null;
	
	/**
	 * Number of IV bytes generateKey creates; the constructors and setCipherAlgorithm set it to
	 * the algorithm's block length.
	 */
	protected int ivLen = 16;
	
	/**
	 * Integer codes passed to CryptoFactory.createCipher; the defaults are algorithm 1, mode 0 and
	 * padding 1.
	 */
	protected int cipherAlgorithm = 1;
	protected int cipherMode = 0;
	protected int cipherPadding = 1;
	
	protected String algorithmFullString = null;
	/**
	 * Rebuilt by setCipherAlgorithm because its constructor argument comes from checkProvenMode,
	 * which reads the algorithm code.
	 */
	protected CryptoFactory cryptoFactory = null;
		
	/**
	 * Shared by getEncCipher, getDecCipher and the encrypt/decrypt overloads that take a Cipher;
	 * null until one of the four cipher getters runs.
	 */
	protected volatile CipherSphere cipherSphere = null;
	
	/**
	 * Fill value that setKeyZero and setIvZero write over the key and IV bytes.
	 */
	protected byte zero = (byte)0;
	protected boolean _debug = false;
	
	/**
	 * Maps an algorithm code to its block size in bytes, which becomes the IV length: codes 0 to 2
	 * give 16, codes 3 and 4 give 8, and any other code keeps the starting value 16.
	 */
	protected int getBlockLength(int algorithm) {
		
		int blocklength = 16;
		switch(algorithm) {
		
			// 16-byte block algorithms
			case 0:
			case 1:
			case 2:
				blocklength = 16;
				break;						
			
			// 8-byte block algorithms
			case 3:
			case 4:
				blocklength = 8;
				break;
			
			default:
				break;
						
		}
		
		return blocklength;
	}
	
	// selects the crypto provider (0 or 1) for the configured algorithm and mode
	protected int checkProvenMode() {
		
		// Either switch may raise the result to 1 and neither lowers it, so it is 1 when the
		// algorithm is 2, 3 or 4 or the mode is 1 to 4. Example: algorithm 1 with mode 0 gives 0,
		// algorithm 1 with mode 2 gives 1, algorithm 3 with mode 0 gives 1.
		int proven = 0;
		switch(cipherAlgorithm) {
		
			case 2:
			case 3:	
			case 4:	
				proven = 1;
				break;
			
			default:
				break;
						
		}
		
		switch(cipherMode) {
			case 1:
			case 2:
			case 3:
			case 4:
				proven = 1;
				break;
			
			default:
				break;			
		}		
		return proven;
	}
	
	
	/**
	 * With the defaults, ivLen becomes 16 and checkProvenMode returns 0 for the factory, since
	 * algorithm 1 and mode 0 match neither switch.
	 */
	public CryptoSymmetricFactory() {
		
		key  				= null;
		iv   				= null;
		cipherAlgorithm 	= 1;
		cipherMode 			= 0;
		cipherPadding 		= 1;
		ivLen 				= getBlockLength(cipherAlgorithm);
		cryptoFactory = new CryptoFactory(checkProvenMode());
	}

	
	/**
	 * Codes are stored as given; an unknown algorithm code still gets a 16-byte IV, and whether
	 * the combination works is left to createCipher.
	 */
	public CryptoSymmetricFactory(int algorithm, int mode, int padding) {
		key  				= null;
		iv   				= null;
		cipherAlgorithm		= algorithm;
		cipherMode			= mode;
		cipherPadding		= padding;
		ivLen 				= getBlockLength(cipherAlgorithm);
		cryptoFactory = new CryptoFactory(checkProvenMode());
	}

	
	public boolean generateKey() {
		// The key takes the generator's default length; the IV takes ivLen bytes, which is 16 or 8
		// for the listed algorithm codes.
		key = SafeDBKeyGenerator.generateRandomByte();
		iv = SafeDBKeyGenerator.generateRandomByte(ivLen);
		
		if (_debug) {
			System.out.println("CryptoSymmetricFactory : generateKey() : key ==>" + Hex.dumpHex(key));
			System.out.println("CryptoSymmetricFactory : generateKey() : iv ==>" + Hex.dumpHex(iv));
		}
		
		return true;
	}
	
	
	public boolean generateKey(int length) {
		// The caller picks the key length in bytes; nothing here checks it against the algorithm
		// code.
		key = SafeDBKeyGenerator.generateRandomByte(length);
		iv = SafeDBKeyGenerator.generateRandomByte(ivLen);
		
		if (_debug) {
			System.out.println("CryptoSymmetricFactory : generateKey(int length) : key ==>" + Hex.dumpHex(key));
			System.out.println("CryptoSymmetricFactory : generateKey(int length) : iv ==>" + Hex.dumpHex(iv));
		}

		return true;
	}	
	
	
	public boolean generateOnlyKey() {
		// Drops any earlier IV, so later encrypt and decrypt calls pass a null iv to the cipher
		// code.
		key = SafeDBKeyGenerator.generateRandomByte();
		iv = null;
		
		if (_debug) {
			System.out.println("CryptoSymmetricFactory : generateOnlyKey() : key ==>" + Hex.dumpHex(key));
			System.out.println("CryptoSymmetricFactory : generateOnlyKey() : iv ==>" + iv);			
		}

		return true;
	}	

	
	public Cipher getEncCipher() 
		throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, 
			   NoSuchProviderException, InvalidAlgorithmParameterException {
		
         // The sphere is built once and reused, so algorithm, mode or padding codes changed later
         // reach the Cipher-taking overloads only through getNewEncCipher or getNewDecCipher.
         if  (cipherSphere == null) {
        	 cipherSphere = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
         }
		
		// Key and IV are read at call time, so the returned Cipher uses the current key and IV
		// even when the sphere is reused.
		Cipher cipher = cipherSphere.getEncCipher(this.key, this.iv);
		return cipher;
	}	

	public Cipher getDecCipher() 
		throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, 
			   NoSuchProviderException, InvalidAlgorithmParameterException  {

		 if  (cipherSphere == null) {
			 cipherSphere = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		 }
	
		Cipher cipher = cipherSphere.getDecCipher(this.key, this.iv);
		return cipher;
	}	
	
	
	public Cipher getNewEncCipher() 
		throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, 
	       	   NoSuchProviderException, InvalidAlgorithmParameterException {

		// Always replaces the shared sphere, which also changes the one getDecCipher and the
		// Cipher-taking overloads will use afterwards.
		cipherSphere = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);

		Cipher cipher = cipherSphere.getEncCipher(this.key, this.iv);
		return cipher;
	}	

	public Cipher getNewDecCipher() 
		throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, 
		   	   NoSuchProviderException, InvalidAlgorithmParameterException  {

		cipherSphere = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);

		Cipher cipher = cipherSphere.getDecCipher(this.key, this.iv);
		return cipher;
	}		
		
	
	/**
	 * Text becomes bytes with the platform default charset and the ciphertext is then
	 * Base64-encoded; decrypt(Cipher, String) undoes the two steps in reverse order.
	 */
	public String encrypt(Cipher cipher, String plain) throws SafeDBCryptoException {
		
		String rtnstring = null;
		
		byte[] encrypted = encrypt(cipher, plain.getBytes());
		byte[] encoded = null;
		try {
			encoded = Base64Util.encode(encrypted, false);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		rtnstring = new String(encoded);
		
		encrypted = null; encoded = null;
		return rtnstring;
	}
	
	/**
	 * Delegates to the shared cipherSphere, so getEncCipher or getNewEncCipher must have run
	 * first; padding, state and block size exceptions are printed and then rethrown wrapped.
	 */
	public byte[] encrypt(Cipher cipher, byte[] plain) throws SafeDBCryptoException {
	
		byte[] rtnbytes = null;
		byte[] encrypted = null;
		try {
			encrypted = cipherSphere.encrypt(cipher, plain);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		rtnbytes = encrypted; encrypted = null;
	
		return rtnbytes;
	}	


	public String decrypt(Cipher cipher, String encrypted) throws SafeDBCryptoException {
		
		String rtnstring = null;

		byte[] decoded = null;
		try {
			// Decoding runs before decryption, so malformed Base64 fails as a wrapped IOException
			// and the cipher is never reached.
			decoded = Base64Util.decode(encrypted.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		
		byte[] decrypted = decrypt(cipher, decoded);
		// Bytes become text with the platform default charset, matching the conversion in
		// encrypt(Cipher, String).
		rtnstring = new String(decrypted);
	
		decrypted = null; decoded = null;
		return rtnstring;
	}

	public byte[] decrypt(Cipher cipher, byte[] encrypted) throws SafeDBCryptoException {
		
		byte[] rtnbytes = null;
		byte[] decrypted = null;
		try {
			decrypted = cipherSphere.decrypt(cipher, encrypted);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		rtnbytes = decrypted;  decrypted = null;

		return rtnbytes;
	}

	public byte[] encrypt(byte[] plain) throws SafeDBCryptoException {
		
		byte[] rtnbytes = null;
		// A new CipherSphere is built on every call from the current codes, so setters take effect
		// here at once; the shared cipherSphere field is left untouched.
		CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		
		try {
			
			if (_debug) {
				System.out.println("CryptoSymmetricFactory : encrypt(byte[] plain) : key ==>" + Hex.dumpHex(key));
				System.out.println("CryptoSymmetricFactory : encrypt(byte[] plain) : iv ==>" + Hex.dumpHex(iv));
			}		

			// Key and iv are passed as stored; after generateOnlyKey the iv passed is null.
			byte[] encrypted = cipher.encrypt(plain, key, iv);
			rtnbytes = encrypted;
			encrypted = null;
		} catch (InvalidKeyException e) {
			// Every checked failure from building or running the cipher becomes a
			// SafeDBCryptoException whose message is the cause's toString.
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		}

		return rtnbytes;
	}

	public String encrypt(String plain) throws SafeDBCryptoException {
		
		String rtnstring = null;
		CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		
		try {
			
			if (_debug) {
				System.out.println("CryptoSymmetricFactory : encrypt(String plain) : key ==>" + Hex.dumpHex(key));
				System.out.println("CryptoSymmetricFactory : encrypt(String plain) : iv ==>" + Hex.dumpHex(iv));
			}		
			
			// decrypt(String) undoes these three steps in reverse order: Base64 decoding,
			// decryption with the same key and iv, then conversion back to text.
			byte[] encrypted = cipher.encrypt(plain.getBytes(), key, iv);
            byte[] encoded = Base64Util.encode(encrypted, false);
			rtnstring = new String(encoded);
			
            encrypted = null; encoded = null;
			
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		} catch (IOException e) {
			throw new SafeDBCryptoException(e);
		}

		return rtnstring;
	}

	public String encrypt(String plain, String fromEncoding) throws SafeDBCryptoException {
		
		throw new NotImplementedException();	
	}

	public String encrypt(String plain, String fromEncoding,
			String toEncoding) throws SafeDBCryptoException {
		
		throw new NotImplementedException();
	}

	
	public byte[] decrypt(byte[] encrypted) throws SafeDBCryptoException {
		
		byte[] rtnbytes = null;
		// Like encrypt(byte[]), a fresh sphere per call; decrypting needs the same key, iv and
		// codes that produced the ciphertext.
		CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		
		try {
			
			if (_debug) {
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : key ==>" + Hex.dumpHex(key));
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : iv ==>" + Hex.dumpHex(iv));
			}				

			byte[] decrypted = cipher.decrypt(encrypted, key, iv);
			rtnbytes = decrypted;  decrypted = null;
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		}

		return rtnbytes;
	}

	public String decrypt(String encrypted) throws SafeDBCryptoException {
		
		String rtnstring = null;
		CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		
		try {
			
			if (_debug) {
				System.out.println("CryptoSymmetricFactory : decrypt(String encrypted) : key ==>" + Hex.dumpHex(key));
				System.out.println("CryptoSymmetricFactory : decrypt(String encrypted) : iv ==>" + Hex.dumpHex(iv));
			}				

			// Base64 decoding comes first; its IOException is caught alongside the cipher
			// exceptions below.
			byte[] decoded = Base64Util.decode(encrypted.getBytes());	
			byte[] decrypted = cipher.decrypt(decoded, key, iv);
			rtnstring = new String(decrypted);

			decrypted = null; decoded = null;
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SafeDBCryptoException(e);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new SafeDBCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException(e);
		} catch (IOException e) {
			throw new SafeDBCryptoException(e);
		}

		return rtnstring;
	}

	public String decrypt(String plain, String fromEncoding) throws SafeDBCryptoException {
		
		throw new NotImplementedException();
	}

	public String decrypt(String plain, String fromEncoding,
			String toEncoding) throws SafeDBCryptoException {
		
		throw new NotImplementedException();
	}

	public void printTestKey() {
		System.out.println("################ key \r\n" + Hex.dumpHex(key));
		System.out.println("################ iv  \r\n" + Hex.dumpHex(iv));
	}
	
	public byte[] getKey() {

		if (_debug) {
			System.out.println("################ GET MASTER KEY : " + Hex.dumpHex(key));
		}
			
		// Returns the stored array itself, so changes made by the caller alter the key used by
		// later calls.
		return key;
	}
	
	public void setKey(byte[] key) {
		
		// The reference is kept as given, with no length check against the algorithm code.
		this.key = key;
		
		if (_debug) {
			System.out.println("################ SET MASTER KEY : " + Hex.dumpHex(key));
		}
	}
	
	public void setKeyZero() {
		// Overwrites the key bytes in place, so callers still holding the array from getKey or
		// passed to setKey see the zeros too.
		Arrays.fill(key , zero);
	}
	
	public byte[] getIv() {
		
		if (_debug) {
		
			System.out.println("################ GET MASTER KEY IV : " + Hex.dumpHex(iv));
		}
		
		return iv;
	}
	
	public void setIv(byte[] iv) {
		
		this.iv = iv;
		
		if (_debug) {
			System.out.println("################ SET MASTER KEY IV : " + Hex.dumpHex(iv));
		}
	}	
	
	public void setIvZero() {
		// Same in-place overwrite for the IV array.
		Arrays.fill(iv , zero);
	}			

	public int getCipherAlgorithm() {
		return cipherAlgorithm;
	}
	
	public void setCipherAlgorithm(int cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
		// IV length and factory both depend on the algorithm code, so both are recomputed; an IV
		// already held keeps its old length until generateKey runs again.
		this.ivLen = getBlockLength(cipherAlgorithm);
		this.cryptoFactory = new CryptoFactory(checkProvenMode());
	}
	
	public int getCipherMode() {
		return cipherMode;
	}
	
	public void setCipherMode(int cipherMode) {
		// Only the code is stored; a shared sphere already built keeps the earlier mode until
		// getNewEncCipher or getNewDecCipher replaces it.
		this.cipherMode = cipherMode;
	}
	
	public int getCipherPadding() {
		return cipherPadding;
	}
	
	public void setCipherPadding(int cipherPadding) {
		this.cipherPadding = cipherPadding;
	}


	public int getIvLen() {
		return ivLen;
	}


	public void setIvLen(int ivLen) {
		// Affects only IVs made by the next generateKey call; setCipherAlgorithm overwrites it
		// with the block length.
		this.ivLen = ivLen;
	}
			
}
