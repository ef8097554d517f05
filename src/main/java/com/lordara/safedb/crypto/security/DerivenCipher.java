/*
 * Derives the key from a password through SafeDBKeyGenerator.createDerivedKeyWithHMACSHA256, using
 * a fixed salt and an iteration count, and inherits all encryption and decryption from
 * CryptoSymmetricFactory. The no-argument constructor fixes a 16-byte iv, while the three-argument
 * constructor leaves the iv null until setIv or a generate method runs. deriveKey must succeed
 * before encryption, because the constructors leave key null.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.core.wrapper.util.Hex;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.safedb.crypto.sphere.CryptoFactory;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivenCipher extends CryptoSymmetricFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(DerivenCipher.class);
	private static final byte[] SALT = Hex
			.parseHexaString("536166654442506F6C696379536572766572");
	/**
	 * Static, so the count is shared by all instances: each constructor sets it to 1000 when the
	 * system property "activate" is true and otherwise keeps the current value, so once raised it
	 * stays 1000 for later instances.
	 */
	private static int ITERCOUNT = 10;
	private final boolean _debug = false;

	/**
	 * 기본 생성자
	 * 
	 */
	public DerivenCipher() {
		// The implicit super() has already run the parent's no-argument constructor, including
		// debug setup; this replaces the parent's null iv with a fixed 16-character byte sequence,
		// matching ivLen 16.
		iv = "INISAFEDB-IV!@#$".getBytes();
		ivLen = 16;
		key = null;
		cipherAlgorithm = 1;
		cipherMode = 0;
		cipherPadding = 1;
		cryptoFactory = new CryptoFactory(checkProvenMode());
		ITERCOUNT = Boolean.getBoolean("activate") ? 1000 : ITERCOUNT;
	}

	/**
	 * 생성자
	 * 
	 * @param algorithm
	 * @param mode
	 * @param padding
	 */
	public DerivenCipher(final int algorithm, final int mode, final int padding) {
		// super has already assigned these same values; the repeated assignments leave the state
		// unchanged.
		super(algorithm, mode, padding);
		key = null;
		iv = null;
		cipherAlgorithm = algorithm;
		cipherMode = mode;
		cipherPadding = padding;

		ivLen = getBlockLength(cipherAlgorithm);
		cryptoFactory = new CryptoFactory(checkProvenMode());

		ITERCOUNT = Boolean.getBoolean("activate") ? 1000 : ITERCOUNT;
		
	}

	/**
	 * 패스워드 기반 대칭키 SALT 및 iteration count 정보를 이용한
	 * 대칭키 유도 
	 * 
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public boolean deriveKey(String password) throws Exception {
		boolean returnValue = false;
		byte[] derivenKey = null;

		// A null or empty password is rejected before any derivation.
		if (password == null || password.length() <= 0) {
			throw new Exception("derive Key Fail. check password");
		}
		
		try {
			derivenKey = SafeDBKeyGenerator.createDerivedKeyWithHMACSHA256(
					SALT, password, ITERCOUNT, 32);
			// keyLength : 32

			key = new byte[derivenKey.length];
			// Copied into a new array, so key does not share storage with the generator's result.
			System.arraycopy(derivenKey, 0, key, 0, derivenKey.length);
			returnValue = true;
			
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (InvalidKeySpecException e) {
			throw e;
		}
		
		return returnValue;
	}

	/**
	 * 패스워드 유도 대칭키 정보 확인
	 * 
	 * @throws Exception
	 */
	public void viewDerivationKey() throws Exception {
		try {
			// Prints the key in Base64 and hex only if one has been derived or set.
			if (key != null) {
				System.out.println("\nDerivation Key (Str) : "
						+ new String(Base64Util.encode(key, false) ));
				System.out.println("Derivation Key (Hex) : "
						+ Hex.dumpHex(key));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public byte[] getSalt() {
		return SALT;
	}

}
