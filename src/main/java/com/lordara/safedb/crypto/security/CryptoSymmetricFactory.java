/*
 * Holds a symmetric key, an initialisation vector and integer codes for algorithm, mode and
 * padding, and runs encryption and decryption through a CryptoFactory built from those codes. The
 * key and iv come from the generateKey variants or from setKey and setIv. The block length fixes
 * the generated iv length, and checkProvenMode fixes the flag the factory is built with. The
 * single-argument encrypt and decrypt overloads build a fresh CipherSphere on each call, while the
 * Cipher-taking overloads use the one cached by getEncCipher, getDecCipher or their getNew forms,
 * so one of those must run first. String overloads carry the bytes as Base64 text.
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
	 * Null until a generate or set method runs; those methods replace the whole reference rather
	 * than filling the old array, and every cipher call reads the current value at call time.
	 */
	protected volatile byte[] key = null;
	protected volatile byte[] iv = null;
	/**
	 * Number of random bytes generateKey puts in the iv; constructors and setCipherAlgorithm keep
	 * it equal to the block length, but setIvLen can override it.
	 */
	protected int ivLen = 16;
	
    /**
     * Algorithm, mode and padding codes are passed unchanged to createCipher; the defaults are
     * algorithm 1, mode 0, padding 1.
     */
    protected int cipherAlgorithm = 1;
    protected int cipherMode = 0;
    protected int cipherPadding = 1;
    protected String algorithmFullString = null;
	protected CryptoFactory cryptoFactory = null;
	/**
	 * Cached by getEncCipher and getDecCipher, replaced by getNewEncCipher and getNewDecCipher,
	 * and read by encrypt(Cipher, ...) and decrypt(Cipher, ...).
	 */
	protected volatile CipherSphere cipherSphere = null;
    protected byte zero = (byte) 0;
    /**
     * Set from system properties only by the no-argument constructor through setDebugMode; the
     * three-argument constructor leaves it false.
     */
    protected boolean debug = false;
	
	/**
	 * Codes 0 to 2 give 16 and codes 3 and 4 give 8; any other code keeps the initial 16. For
	 * example algorithm 3 yields an 8-byte iv from generateKey.
	 */
	protected int getBlockLength(int algorithm) {
		int blocklength = 16;
		switch (algorithm) {
		case 0: 
		case 1:
		case 2:
			blocklength = 16;
			break;
		case 3: 
		case 4:
			blocklength = 8;
			break;
		}
		
		return blocklength;
	}

	/**
	 * Returns 1 when the algorithm is 2, 3 or 4 or the mode is 1 to 4, otherwise 0; the value is
	 * passed to the CryptoFactory constructor. With the defaults (algorithm 1, mode 0) it is 0;
	 * algorithm 1 with mode 2 gives 1.
	 */
	protected int checkProvenMode(){
		int proven = 0;
		
		switch(cipherAlgorithm){
			case 2:
			case 3:
			case 4:
				proven = 1;
				break;
		}
		
		switch(cipherMode){
			case 1:
			case 2:
			case 3:
			case 4:
				proven = 1;
				break;
		}
		
		return proven;
	}
	
	/**
	 * 기본 생성자
	 */
	public CryptoSymmetricFactory() {
		key = null;
		iv = null;
		cipherAlgorithm = 1;
		cipherMode = 0;
		cipherPadding = 1;
		// ivLen and the factory depend on cipherAlgorithm and cipherMode, so they are derived only
		// after those fields are assigned.
		ivLen = getBlockLength(cipherAlgorithm);
		cryptoFactory = new CryptoFactory(checkProvenMode());
		setDebugMode();
	}

	/**
	 * 생성자
	 * 
	 * @param algorithm
	 * @param mode
	 * @param padding
	 */
	public CryptoSymmetricFactory(final int algorithm, final int mode,
			final int padding) {
		key = null;
		iv = null;
		cipherAlgorithm = algorithm;
		cipherMode = mode;
		cipherPadding = padding;
		ivLen = getBlockLength(cipherAlgorithm);
		// setDebugMode is not called here, so instances built this way never print debug output.
		cryptoFactory = new CryptoFactory(checkProvenMode());
	}

	/**
	 * 키 생성 : 키, 초기화 벡터를 생성
	 */
	public boolean generateKey() {
		boolean result = false;

		// The key length is whatever the generator's no-argument form produces; the iv uses ivLen.
		key = SafeDBKeyGenerator.generateRandomByte();
		iv = SafeDBKeyGenerator.generateRandomByte(ivLen);

		// Fails only if the generator returned null for either array.
		if (key != null && iv != null) {
			if (debug) {
				System.out.println("CryptoSymmetricFactory : generateKey() : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : generateKey() : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 키 생성 : 키, 초기화 벡터를 생성
	 * 
	 * 키에 대한 길이를 결정해 주어야 함
	 * 
	 * @param length
	 * @return
	 */
	public boolean generateKey(final int length) {
		// Returns true without checking what the generator returned; the iv length still comes
		// from ivLen, not from length.
		key = SafeDBKeyGenerator.generateRandomByte(length);
		iv = SafeDBKeyGenerator.generateRandomByte(ivLen);
		if (debug) {
			System.out.println("CryptoSymmetricFactory : generateKey(int length) : key ==>"+ Hex.dumpHex(convert(key)));
			System.out.println("CryptoSymmetricFactory : generateKey(int length) : iv ==>"+ Hex.dumpHex(convert(iv)));
		}
		return true;
	}

	/**
	 * 키만 생성
	 * 
	 * @return
	 */
	public boolean generateOnlyKey() {
		key = SafeDBKeyGenerator.generateRandomByte();
		// The iv is cleared, so every later cipher built from the fields receives a null iv.
		iv = null;
		if (debug) {
			System.out.println("CryptoSymmetricFactory : generateOnlyKey() : key ==>"+ Hex.dumpHex(convert(key)));
			System.out.println("CryptoSymmetricFactory : generateOnlyKey() : iv ==>"+ iv);
		}
		return true;
	}
	
	
	
	/**
	 * Return Encryption Cipher
	 * 
	 * @return
	 */
	public Cipher getEncCipher() throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidAlgorithmParameterException {
		
		// The CipherSphere is created once and reused; later changes to algorithm, mode or padding
		// reach it only after getNewEncCipher or getNewDecCipher rebuilds it.
		if(cipherSphere == null) {
			cipherSphere = cryptoFactory.createCipher(cipherAlgorithm,cipherMode, cipherPadding);
		}
		Cipher cipher = cipherSphere.getEncCipher(key, iv);
		
		return cipher;
	}

	/**
	 * return Decryption Cipher
	 * 
	 * @return
	 */
	public Cipher getDecCipher() throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidAlgorithmParameterException {
		if(cipherSphere == null) {
			cipherSphere = cryptoFactory.createCipher(cipherAlgorithm,cipherMode, cipherPadding);
		}
		Cipher cipher = cipherSphere.getDecCipher(key, iv);
		
		return cipher;
	}
	
	public Cipher getNewEncCipher() throws InvalidKeyException,
	NoSuchPaddingException, NoSuchAlgorithmException,
	NoSuchProviderException, InvalidAlgorithmParameterException {
		// Always rebuilds the shared CipherSphere from the current codes, so ciphers obtained
		// earlier stay tied to the old instance.
		cipherSphere = cryptoFactory.createCipher(cipherAlgorithm,cipherMode, cipherPadding);
		Cipher cipher = cipherSphere.getEncCipher(key, iv);
		
		return cipher;
	}

	/**
	 * return Decryption Cipher
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidAlgorithmParameterException
	 */
	public Cipher getNewDecCipher() throws InvalidKeyException,
	NoSuchPaddingException, NoSuchAlgorithmException,
	NoSuchProviderException, InvalidAlgorithmParameterException {
		
		cipherSphere = cryptoFactory.createCipher(cipherAlgorithm,cipherMode, cipherPadding);
		Cipher cipher = cipherSphere.getDecCipher(key, iv);
		
		return cipher;
	}
	
	/**
	 * 인자로 전달 받은 cipher를 이용하여 문자열을 암호화 
	 * 
	 * @param cipher
	 * @param plain
	 * @return
	 */
	public String encrypt(Cipher cipher, String plain) throws SafeDBCryptoException {
		String rtnstring = null;
		
		// getBytes uses the platform default charset, and decrypt(Cipher, String) rebuilds the
		// text with the same default, so both sides need the same default charset.
		byte[] encrypted = encrypt(cipher, plain.getBytes());
		
		byte[] encoded = null;
		try {
			// Base64 makes the ciphertext representable as a String; an encoding failure is
			// printed and wrapped.
			encoded = Base64Util.encode(encrypted, false);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		rtnstring = new String(encoded);

		encrypted = null;
		encoded = null;
		return rtnstring;
	}

	/**
	 * 인자로 전달 받은 cipher를 이용하여 바이트 배열을 암호화
	 * 
	 * @param cipher
	 * @param plain
	 * @return
	 */
	public byte[] encrypt(Cipher cipher, byte[] plain) throws SafeDBCryptoException {
		byte[] rtnbytes = null;
		byte[] encrypted = null;
		try {
			// Uses the cached cipherSphere, so getEncCipher, getDecCipher or a getNew variant must
			// have run first. Each listed failure is printed and rethrown as
			// SafeDBCryptoException.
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
		rtnbytes = encrypted;
		
		encrypted = null;
		return rtnbytes;
	}
	
	/**
	 * 인자로 전달 받은 cipher를 이용하여 암호화된 바이트 배열 문자열을 복호화
	 * 
	 * @param cipher
	 * @param encrypted
	 * @return
	 */
	public String decrypt(Cipher cipher, String encrypted) throws SafeDBCryptoException {
		String rtnstring = null;
		
		byte[] decoded = null;
		try {
			// Reverses encrypt(Cipher, String): Base64 text back to ciphertext bytes, then
			// decryption, then a default-charset String.
			decoded = Base64Util.decode(encrypted.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		byte[] decrypted = decrypt(cipher, decoded);
		
		rtnstring = new String(decrypted);
		
		decrypted = null;
		decoded = null;
		return rtnstring;
	}

	/**
	 * 인자로 전달 받은 cipher를 이용하여 암호화된 바이트 배열을 복호화
	 * 
	 * @param cipher
	 * @param encrypted
	 * @return
	 */
	public byte[] decrypt(Cipher cipher, byte[] encrypted) throws SafeDBCryptoException {
		byte[] rtnbytes = null;
		byte[] decrypted = null;
		
		try {
			// BadPaddingException is wrapped without printing its stack trace; the other two
			// failures are printed first.
			decrypted = cipherSphere.decrypt(cipher, encrypted);
		} catch (BadPaddingException e) {
			throw new SafeDBCryptoException(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e);
		}
		rtnbytes = decrypted;
		decrypted = null;
		
		return rtnbytes;
	}

	/**
	 * 입력받은 평문 바이트 배열을 암호화
	 * 
	 * @param plain
	 * @return
	 * @throws SafeDBCryptoException
	 */
	@Override
	public byte[] encrypt(byte[] plain) throws SafeDBCryptoException {
		byte[] rtnbytes = null;
		// A new CipherSphere per call, separate from the cached field, so changed codes take
		// effect at once. Every checked crypto exception is wrapped in SafeDBCryptoException.
		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
			if (debug) {
				System.out.println(" @@ encrypt @@ cipherAlgorithm :: " + cipherAlgorithm);
				System.out.println(" @@ encrypt @@ cipherMode :: " + cipherMode);
				System.out.println(" @@ encrypt @@ cipherPadding :: " + cipherPadding);
				System.out.println("CryptoSymmetricFactory : encrypt(byte[] plain) : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : encrypt(byte[] plain) : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			// Uses the key and iv fields as they are at this moment.
			byte[] encrypted = cipher.encrypt(plain, key, iv);

			rtnbytes = encrypted;
			encrypted = null;
			
			return rtnbytes;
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
	}

	/**
	 * 입력받은 평문 문자열을 암호화
	 * 
	 * @param plain
	 * @return
	 * @throws SafeDBCryptoException
	 */
	@Override
	public String encrypt(String plain) throws SafeDBCryptoException{
		String rtnstring = null;
		
		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
		if (debug) {
			System.out.println("CryptoSymmetricFactory : encrypt(String plain) : key ==>"+ Hex.dumpHex(convert(key)));
			System.out.println("CryptoSymmetricFactory : encrypt(String plain) : iv ==>"+ Hex.dumpHex(convert(iv)));
		}
		// Default-charset bytes are encrypted and the result Base64 encoded; decrypt(String)
		// performs the reverse steps in reverse order.
		byte[] encrypted = cipher.encrypt(plain.getBytes(), key, iv);

		byte[] encoded = Base64Util.encode(encrypted, false);

		rtnstring = new String(encoded);
		encrypted = null;
		encoded = null;
		
		return rtnstring;
		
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
	}

	/**
	 * 미구현 : 항상 NotImplementedException 발생
	 * 
	 * @param plain
	 * @param fromEncoding
	 * @return
	 * @throws SafeDBCryptoException
	 */
	@Override
	public String encrypt(String plain, String fromEncoding) throws SafeDBCryptoException{
		throw new NotImplementedException();
	}

	/**
	 * 미구현 : 항상 NotImplementedException 발생
	 * 
	 * @param plain
	 * @param fromEncoding
	 * @param toEncoding
	 * @return
	 */
	@Override
	public String encrypt(String plain, String fromEncoding, String toEncoding) throws SafeDBCryptoException{
		throw new NotImplementedException();
	}

	/**
	 * 복호화 바이트 배열 반환
	 * 
	 * @param encrypted
	 * @return
	 */
	@Override
	public byte[] decrypt(byte[] encrypted) throws SafeDBCryptoException {
		byte[] rtnbytes = null;

		// Mirrors encrypt(byte[]): a fresh CipherSphere and the current key and iv fields, with
		// every checked failure wrapped.
		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
			if (debug) {
				System.out.println(" @@ decrypt @@ cipherAlgorithm :: " + cipherAlgorithm);
				System.out.println(" @@ decrypt @@ cipherMode :: " + cipherMode);
				System.out.println(" @@ decrypt @@ cipherPadding :: " + cipherPadding);
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			byte[] decrypted = cipher.decrypt(encrypted, key, iv);
		
			rtnbytes = decrypted;
			decrypted = null;
			
			return rtnbytes;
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
		
	}

	/**
	 * 복호화 결과를 문자열로 반환
	 * 
	 * @param encrypted
	 * @return
	 */
	@Override
	public String decrypt(String encrypted) throws SafeDBCryptoException {
		String rtnstring = null;

		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory
				.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
			if (debug) {
				System.out.println("CryptoSymmetricFactory : decrypt(String encrypted) : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : decrypt(String encrypted) : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			// The input must be Base64 text as produced by encrypt(String); a decoding IOException
			// is wrapped like the crypto failures.
			byte[] decoded = Base64Util.decode(encrypted.getBytes());

			byte[] decrypted = cipher.decrypt(decoded, key, iv);
			rtnstring = new String(decrypted);

			decrypted = null;
			decoded = null;

			return rtnstring;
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
	}

	/**
	 * 미구현 : 항상 NotImplementedException 발생
	 * 
	 * @param plain
	 * @param fromEncoding
	 * @return
	 */
	@Override
	public String decrypt(String plain, String fromEncoding) throws SafeDBCryptoException {
		throw new NotImplementedException();
	}

	/**
	 * 미구현 : 항상 NotImplementedException 발생
	 * 
	 * @param plain
	 * @param fromEncoding
	 * @param toEncoding
	 * @return
	 */
	@Override
	public String decrypt(String plain, String fromEncoding, String toEncoding) throws SafeDBCryptoException {
		throw new NotImplementedException();
	}

	/**
	 * Prints the key and iv only in debug mode, so that zeroing can be checked; a null array
	 * prints through convert as a single zero byte.
	 */
	public void printTestKey() {
		if (debug) {
			System.out.println("키 제로화 확인");
			System.out.println("key : " + Hex.dumpHex(convert(key)));
			System.out.println("iv : " + Hex.dumpHex(convert(iv)));
		}
	}

	public void printTestKey(String keyName) {
		if (debug) {
			System.out.println(keyName + " 키 제로화 확인");
			System.out.println(keyName + " key : " + Hex.dumpHex(convert(key)));
			System.out.println(keyName + " iv : " + Hex.dumpHex(convert(iv)));
		}
	}

	/**
	 * Returns the stored array itself, so setKeyZero also clears any copy a caller holds through
	 * this reference.
	 */
	public byte[] getKey() {
		if (debug) {
			System.out.println("################ GET KEY : " + Hex.dumpHex(convert(key)));
		}
		return key;
	}

	public void setKey(byte[] key) {
		// Stores the caller's array without copying, so later changes to it change the key used by
		// every cipher call.
		this.key = key;
		if (debug) {
			System.out.println("################ SET KEY : " + Hex.dumpHex(convert(key)));
		}
	}

	public void setKeyZero() {
		// Fills the current key array in place; with a null key, Arrays.fill throws
		// NullPointerException.
		Arrays.fill(key, zero);
	}

	public byte[] getIv() {
		if (debug) {
			System.out.println("################ GET IV : " + Hex.dumpHex(convert(iv)));	
		}
		
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
		if (debug) {
			System.out.println("################ SET IV : " + Hex.dumpHex(convert(iv)));
		}
	}

	public void setIvZero() {
		// Same in-place zeroing for the iv; after generateOnlyKey the iv is null and this call
		// throws.
		Arrays.fill(iv, zero);
	}
	
	public int getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	/**
	 * Unlike the mode and padding setters, this one also recomputes ivLen and rebuilds the
	 * factory. setCipherMode and setCipherPadding change only their field, so the factory flag
	 * keeps the mode from the last time it was built.
	 */
	public void setCipherAlgorithm(int cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
		this.ivLen = getBlockLength(cipherAlgorithm);
		this.cryptoFactory = new CryptoFactory(checkProvenMode());
	}

	public int getCipherMode() {
		return cipherMode;
	}

	public void setCipherMode(int cipherMode) {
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

	/**
	 * Affects only iv arrays created by later generateKey calls.
	 */
	public void setIvLen(int ivLen) {
		this.ivLen = ivLen;
	}


	/**
	 * 데이터 암호화
	 * @param key
	 * @param iv
	 * @param data
	 * @return
	 * @throws SafeDBCryptoException
	 */
	@Override
	public byte[]  encrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
		byte[] encryptedData = null;
		
		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
			if (debug) {
				System.out.println("CryptoSymmetricFactory : encrypt(String plain) : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : encrypt(String plain) : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			encryptedData = cipher.encrypt(data, key, iv);

			return encryptedData;	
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
	}


	/**
	 * 데이터 복호화 
	 * @param key
	 * @param iv
	 * @param data
	 * @return
	 * @throws SafeDBCryptoException
	 */
	@Override
	public byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
		byte[] decryptedData = null;
		
		// Counterpart of encrypt(byte[], byte[], byte[]); the data must have been encrypted with
		// the same key, iv and codes.
		com.lordara.safedb.crypto.sphere.CipherSphere cipher = cryptoFactory.createCipher(cipherAlgorithm, cipherMode, cipherPadding);
		try {
			if (debug) {
				System.out.println(" @@ decrypt @@ cipherAlgorithm :: " + cipherAlgorithm);
				System.out.println(" @@ decrypt @@ cipherMode :: " + cipherMode);
				System.out.println(" @@ decrypt @@ cipherPadding :: " + cipherPadding);
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : key ==>"+ Hex.dumpHex(convert(key)));
				System.out.println("CryptoSymmetricFactory : decrypt(byte[] encrypted) : iv ==>"+ Hex.dumpHex(convert(iv)));
			}
			decryptedData = cipher.decrypt(data, key, iv);
		
			return decryptedData;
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
	}
	
	private void setDebugMode() {
		//server 또는 agent 의 debug 프로퍼티로 debug 모드 사용
		debug = Boolean.getBoolean("server.debug") | Boolean.getBoolean("agent.debug");
	}
	
	/**
	 * Replaces null with a one-byte zero array so that Hex.dumpHex always receives an array in the
	 * debug prints.
	 */
	private byte [] convert(byte[] value){
		return value==null? new byte[]{0}: value; 
	}
}
